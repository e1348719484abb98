/*
 * Shows a list of FilterBean items as cells with a preview image, a name label, a selection cover
 * and a lock badge. setBitmap keeps the source image and a scaled thumbnail, then checks only the
 * first item. getView passes that thumbnail to ImageLoader for type 1 items and shows the source
 * image as is for type 4 items. The checked flag lives on each bean and is changed by selectFilter
 * and setBitmap; getView reads it to bold the label and show the cover. Cell views are reused
 * through a holder stored in each view's tag.
 */
package com.syneno.function.edit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syneno.R;
import com.syneno.db.bean.FilterBean;
import com.syneno.glide.ImageLoader;
import com.galtevik.scanner.function.billing.BillingManager;

import java.util.List;

public class FilterAdapter extends ArrayAdapter {
	private Context context;
	private List<FilterBean> filters;
	private LayoutInflater inflater;
	private Bitmap thumbnail;
	private int displayMode;
	/**
	 * Stored by selectFilter and setSelectedPosition, but getView reads each bean's checked flag,
	 * not this field, to decide the highlight.
	 */
	private int selectedPosition = 1;
	private ImageView coverImage;
	private final int textHeight;
	private final int itemSize;
	private final int imageViewId = 1001;
	private final int originalBgColor;
	private Bitmap sourceBitmap;
	private FilterCoverView.OnDefaultClickListener clickListener;
	
	/**
	 * Goes through getFilterBean, so any position at or past the list size gives null instead of
	 * throwing.
	 */
	public Object getItem(int position) {
		return getFilterBean(position);
	}
	
	public FilterAdapter(Context context, List<FilterBean> items, int displayMode) {
		super(context, 0, items);
		this.context = context;
		filters = items;
		// The context must be an Activity, or this cast throws ClassCastException.
		inflater = ((Activity) context).getLayoutInflater();

		this.displayMode = displayMode;
		
		Resources resources = context.getResources();
		textHeight = resources.getDimensionPixelSize(R.dimen.filter_text_height);
		itemSize = resources.getDimensionPixelSize(R.dimen.filter_height);
		originalBgColor = resources.getColor(R.color.filter_original_tv_bg);
		// Only display mode 1 builds a square itemSize ImageView with a fixed id; in any other
		// mode coverImage stays null.
		if (displayMode == 1) {
			coverImage = new ImageView(context);
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
			coverImage.setLayoutParams(params);
			coverImage.setScaleType(ImageView.ScaleType.CENTER);
			coverImage.setId(imageViewId);
		}

		selectedPosition = 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		FilterViewHolder holder;
		// A new cell is inflated only when there is no view to reuse; a reused view brings its
		// holder back from the tag.
		if (convertView == null) {
			holder = new FilterViewHolder();
			convertView = inflater.inflate(R.layout.filter_item, null);
			
			holder.image = convertView.findViewById(R.id.filter_item_image);
			holder.lockIcon = convertView.findViewById(R.id.filter_item_lock);
			holder.nameText = convertView.findViewById(R.id.filter_item_text);
			holder.coverView = convertView.findViewById(R.id.rl_filter_select);
			convertView.setTag(holder);
		} else {
			holder = (FilterViewHolder) convertView.getTag();
		}
		
		FilterBean bean = filters.get(position);
		int type = bean.getType();
		
		holder.coverView.setVisibility(bean.isChecked() ? View.VISIBLE : View.GONE);
		// The listener is set again on every bind because a reused cover view may have been bound
		// to another item.
		holder.coverView.setMDefaultClickListener(clickListener);
		
		if (bean.isChecked()) {
			holder.nameText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		} else {
			holder.nameText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}
		
		// The lock shows only while the filter is not unlocked, billing is enabled and no
		// countdown is running.
		if (bean.getUnLock() == 0 && !BillingManager.INSTANCE.hasCountdown() && BillingManager.INSTANCE.isEnabled()) {
			holder.lockIcon.setVisibility(View.VISIBLE);
		} else {
			holder.lockIcon.setVisibility(View.GONE);
		}
		// Clears any image left from a reused cell, so type 3 items, which set no image, show
		// blank.
		holder.image.setImageBitmap(null);
		if (type == 1) {
			ImageLoader.loadFiltered(getContext(), bean, thumbnail, holder.image, null);
			holder.nameText.setText(bean.getName());
		} else if (type == 3) {
			holder.nameText.setText(bean.getName());
			holder.nameText.setVisibility(View.VISIBLE);
		} else if (type == 4) {
			holder.image.setImageBitmap(sourceBitmap);
			holder.nameText.setText(bean.getName());
		}
		return convertView;
	}
	
	/**
	 * Leaves exactly one bean checked and redraws every cell; a position out of range throws only
	 * after all items were already unchecked.
	 */
	public void selectFilter(int position, View v) {
		selectedPosition = position;
		RelativeLayout view = (RelativeLayout) v;
		for (int i = 0; i < filters.size(); i++) {
			filters.get(i).setChecked(false);
		}
		filters.get(position).setChecked(true);
		notifyDataSetChanged();
	}
	
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
	
	public void setBitmap(Bitmap bitmap) {
		sourceBitmap = bitmap;
		// The float dimensions are cut to whole pixels, and extractThumbnail scales and crops the
		// bitmap to that size.
		thumbnail = ThumbnailUtils.extractThumbnail(bitmap, (int) context.getResources()
				.getDimension(R.dimen.filter_thumb_width), (int) context.getResources()
				.getDimension(R.dimen.filter_thumb_height));
		
		// A new image resets the choice so that item 0 is the only checked one.
		for (int i = 0; i < filters.size(); i++) {
			if (i == 0) {
				filters.get(i).setChecked(true);
			} else {
				filters.get(i).setChecked(false);
			}
		}
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return filters.size();
	}
	
	public FilterBean getFilterBean(int position) {
		// Only the upper bound is checked; a negative position still reaches List.get and throws.
		if (position < filters.size()) {
			return filters.get(position);
		}
		return null;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}
	
	public void setClickListener(FilterCoverView.OnDefaultClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	private class FilterViewHolder {
		ImageView image;
		ImageView lockIcon;
		TextView nameText;
		FilterCoverView coverView;
	}
}
