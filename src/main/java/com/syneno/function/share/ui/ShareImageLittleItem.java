/*
 * Builds a share-target view from share_image_little_item: an icon and a label with the default
 * font applied, plus a ShareItemData that callers set and read back. Both constructors take an
 * AttributeSet, so there is no code-only way to create it as ShareImageItem has.
 */
package com.syneno.function.share.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syneno.R;
import com.syneno.utils.FontUtils;

public class ShareImageLittleItem extends RelativeLayout {
	private ImageView icon;
	private TextView label;
	private ShareImageItem.ShareItemData itemData;
	
	public ShareImageLittleItem(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initView();
	}
	
	public ShareImageLittleItem(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		initView();
	}
	
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.share_image_little_item, this, true);
		this.icon = ((ImageView) findViewById(R.id.share_icon));
		this.label = ((TextView) findViewById(R.id.share_label));
		// Applies the default font to the label, which ShareImageItem does not do.
		FontUtils.applyDefaultFont(label);
	}
	
	public ShareImageItem.ShareItemData getItemData() {
		return this.itemData;
	}
	
	public void setItemData(ShareImageItem.ShareItemData itemData) {
		this.itemData = itemData;
	}
	
	public ImageView getmIcon() {
		return this.icon;
	}
	
	public TextView getmLabel() {
		return this.label;
	}
}
