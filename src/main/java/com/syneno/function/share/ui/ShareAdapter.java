/*
 * Adapts a list of share targets for an AdapterView. Each row is a ShareImageItem whose icon and
 * label are filled from a ShareItemData. An ItemViewHolder stored as the view's tag caches the two
 * child views, so recycled rows skip the lookups.
 */
package com.syneno.function.share.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class ShareAdapter extends ArrayAdapter {
	private Context context;
	private List<ShareImageItem.ShareItemData> items;
	
	public ShareAdapter(Context context, List<ShareImageItem.ShareItemData> items) {
		super(context, 0, items);
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	/**
	 * An index at or past the end returns null instead of throwing; for example, with 3 items
	 * index 3 gives null.
	 */
	public ShareImageItem.ShareItemData getItemAt(int index) {
		if (index < items.size()) {
			return items.get(index);
		}
		return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareImageItem.ItemViewHolder holder;
		View current;
		
		if (convertView == null) {
			holder = new ShareImageItem.ItemViewHolder();
			current = new ShareImageItem(context);
			holder.icon = ((ShareImageItem) current).getmIcon();
			holder.label = ((ShareImageItem) current).getmLabel();
			current.setTag(holder);
		} else {
			current = convertView;
			holder = (ShareImageItem.ItemViewHolder) current.getTag();
		}
		
		ShareImageItem.ShareItemData data = items.get(position);
		((ShareImageItem) current).setItemData(data);
		holder.icon.setImageDrawable(data.getIcon());
		holder.label.setText(data.getLabel());
		return current;
	}
	
	@Override
	public boolean isEmpty() {
		return items == null || items.size() == 0;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}
	
	/**
	 * Swaps the list that getCount, getItemAt and getView read; no change notification is sent
	 * here.
	 */
	public void setItems(List<ShareImageItem.ShareItemData> items) {
		this.items = items;
	}
}
