/*
 * Holds a compound view for one share target, inflated from share_image_layout_item with an icon
 * and a label. It also defines ShareItemData, a value class describing a target (package, activity
 * class, icon, label and a highlight flag), and a plain ItemViewHolder. The view only stores the
 * data passed to setItemData; whoever holds the view fills the icon and label.
 */
package com.syneno.function.share.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syneno.R;

public class ShareImageItem extends RelativeLayout {
	private ImageView icon;
	private TextView label;
	private ShareItemData itemData;

	public ShareImageItem(Context context) {
		super(context);
		initView();
	}

	public ShareImageItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ShareImageItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * All three constructors call this method, so icon and label are set whether the view is
	 * created in code or from XML.
	 */
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.share_image_layout_item, this, true);
		icon = findViewById(R.id.share_icon);
		label = findViewById(R.id.share_label);
	}

	public ShareItemData getItemData() {
		return itemData;
	}

	public void setItemData(ShareItemData itemData) {
		this.itemData = itemData;
	}

	public ImageView getmIcon() {
		return icon;
	}


	public TextView getmLabel() {
		return label;
	}

	/**
	 * Has no setters, so fields are fixed at construction. ShareActivity treats a null package
	 * name as the "more" entry, and the four-argument constructor leaves highlighted false.
	 */
	public static class ShareItemData {
		private String packageName, className, label;
		private Drawable icon;
		private boolean highlighted = false;

		public ShareItemData(String packageName, String className,
		                     Drawable icon, String label) {
			this(packageName, className, icon, label, false);
		}

		public ShareItemData(String packageName, String className, Drawable icon, String label, boolean highlighted) {
			this.packageName = packageName;
			this.className = className;
			this.icon = icon;
			this.label = label;
			this.highlighted = highlighted;
		}

		public String getPackageName() {
			return packageName;
		}

		public String getClassName() {
			return className;
		}

		public String getLabel() {
			return label;
		}

		public Drawable getIcon() {
			return icon;
		}

		public boolean isHighlighted() {
			return highlighted;
		}
	}

	/**
	 * Caches a row's two child views; ShareAdapter stores it as the row's tag.
	 */
	public static class ItemViewHolder {
		public ImageView icon;
		public TextView label;
	}

}
