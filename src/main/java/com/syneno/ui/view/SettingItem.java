/*
 * Inflates its row layout into itself, then reads the itemIcon and itemTitle attributes from the
 * XML and puts them into the inflated icon and title views.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syneno.R;

/**
 * One row of the settings screen: an icon and a title, both given in the layout.
 */
public class SettingItem extends LinearLayout {

    public SettingItem(Context context) {
        this(context, null);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come first, because the findViewById lookups below only find the children
        // this call adds.
        LayoutInflater.from(context).inflate(R.layout.setting_item, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        ((ImageView) findViewById(R.id.setting_item_icon)).setImageDrawable(a.getDrawable(R.styleable.SettingItem_itemIcon));
        ((TextView) findViewById(R.id.setting_item_title)).setText(a.getText(R.styleable.SettingItem_itemTitle));
        // Hands the TypedArray back once both values have been read.
        a.recycle();
    }
}
