/*
 * Adapts a list of ShapeGroup templates into a row of CollageTemplateView thumbnails. getView
 * binds each shape-1 group with the shared aspect ratio and a selected or unselected colour, and
 * pads each item by its position. Selection changes either through setSelectedPosition, which
 * rebinds all rows, or through highlightSelected, which recolours the visible children in place.
 */
package com.syneno.function.collage.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.absbase.utils.DimenUtils;
import com.syneno.R;
import com.syneno.function.collage.layout.AspectRatio;
import com.syneno.function.collage.layout.ShapeGroup;

import java.util.ArrayList;

public class TemplateAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    private ArrayList<ShapeGroup> templates;
    private AspectRatio ratio;
    private Context context;
    private int selectedPosition = 0;

    private final int edgePadding;
    private final int startPadding;
    private final int halfPadding;
    private final int gapPadding;


    /**
     * getItem and getCount read the templates field rather than ArrayAdapter's own list, so
     * setTemplates takes effect; a null list counts as empty.
     */
    @Override
    public Object getItem(int position) {
        return getTemplate(position);
    }

    @Override
    public int getCount() {
        return templates != null ? templates.size() : 0;
    }

    public TemplateAdapter(Context context, ArrayList<ShapeGroup> templates, AspectRatio ratio) {
        super(context, 0, templates);
        this.templates = templates;
        this.ratio = ratio;
        // The context must be an Activity, since it is cast to reach the layout inflater.
        this.inflater = ((Activity) context).getLayoutInflater();
        this.context = context;
        // Outer edges get edgePadding and each gap gets halfPadding from both neighbours. Example:
        // edgePadding 66 px gives half 33 and gaps of 66; an odd 83 px gives half 41 and gaps of
        // 82.
        edgePadding = DimenUtils.dp2px(this.context, 33);
        startPadding = edgePadding;
        halfPadding = startPadding / 2;
        gapPadding = halfPadding;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShapeGroup templet = this.templates.get(position);

        if (templet.isShape(1)) {
            CollageTemplateView tempView;
            ViewHolder holder;
            // Recycled views reuse the ViewHolder from their tag, so a convertView here must come
            // from collage_templet_item.
            if (convertView == null) {
                convertView = inflater
                        .inflate(R.layout.collage_templet_item, null);
                tempView = (CollageTemplateView) convertView
                        .findViewById(R.id.collage_templet);
                holder = new ViewHolder();
                holder.templateView = tempView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.templateView.setRatio(ratio);
            holder.templateView.setTemplet(templet);
            if (selectedPosition == position) {
                holder.templateView.setColor(
                        getContext().getResources().getColor(R.color.edit_bottom_select_color));
            } else {
                holder.templateView.setColor(
                        getContext().getResources().getColor(R.color.edit_bottom_unselect_color));
            }
        } else if (templet.isShape(2)) {
        }

        // Special margin handle
        if (position == 0) {
            // A single-item list also lands here, so its right side gets halfPadding rather than
            // edgePadding.
            convertView.setPadding(startPadding, 0, halfPadding, 0);
        } else if (position == getCount() - 1) {
            convertView.setPadding(gapPadding, 0, edgePadding, 0);
        } else {
            convertView.setPadding(gapPadding, 0, halfPadding, 0);
        }
        return convertView;
    }

    /**
     * Returns null only for a null list; an out-of-range position throws from ArrayList.get.
     */
    public ShapeGroup getTemplate(int position) {
        return templates != null ? templates.get(position) : null;
    }

    public class ViewHolder {
        CollageTemplateView templateView;
    }

    public void setTemplates(ArrayList<ShapeGroup> templates) {
        this.templates = templates;
        this.notifyDataSetChanged();
    }

    public void setRatio(AspectRatio ratio) {
        this.ratio = ratio;
        this.notifyDataSetChanged();
    }

    /**
     * Recolours without rebinding; every child of the selected view's parent must contain a
     * collage_templet view, because each lookup is cast and used with no null check.
     */
    public void highlightSelected(int position, View selected) {
        selectedPosition = position;
        CollageTemplateView selectedTemplateView = (CollageTemplateView) selected
                .findViewById(R.id.collage_templet);
        selectedTemplateView.setColor(
                context.getResources().getColor(R.color.edit_bottom_select_color));
        ViewGroup root = (ViewGroup) selected.getParent();
        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = root.getChildAt(i);
            if (v != selected) {
                CollageTemplateView templateView = (CollageTemplateView) v
                        .findViewById(R.id.collage_templet);
                templateView.setColor(
                        context.getResources().getColor(R.color.edit_bottom_unselect_color));
            }
        }
    }

    /**
     * Unlike highlightSelected, rebinds every row so getView reapplies the colours.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        this.notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
