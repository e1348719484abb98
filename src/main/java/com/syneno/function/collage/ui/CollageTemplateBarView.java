/*
 * Horizontal strip that lists collage shape groups through a TemplateAdapter and reports a tapped
 * group to a RatioChangeListener. setTemplates builds the adapter that selectTemplate,
 * getSelectedPosition, setData and setRatio all use, so it must run before them.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.syneno.R;
import com.syneno.function.collage.layout.AspectRatio;
import com.syneno.function.collage.layout.RatioChangeListener;
import com.syneno.function.collage.layout.ShapeGroup;
import com.syneno.ui.view.HorizontalListView;

import java.util.ArrayList;

public class CollageTemplateBarView extends LinearLayout {
    private TemplateAdapter adapter;
    private HorizontalListView listView;
    private RatioChangeListener changeListener;
    private int selectedIndex = 0;

    public CollageTemplateBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CollageTemplateBarView(Context context) {
        this(context, null);
    }

    public CollageTemplateBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Found among the inflated children, so this view must be inflated from XML that contains
        // template_listview before setTemplates runs.
        listView = findViewById(R.id.template_listview);
    }

    public void setTemplates(ArrayList<ShapeGroup> templates, AspectRatio ratio, RatioChangeListener listener) {
        this.changeListener = listener;
        adapter = new TemplateAdapter(getContext(), templates, ratio);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the row first, then passes the tapped group to whichever listener is
                // current, including one set later through setTempletChangeListener.
                adapter.highlightSelected(position, view);
                if (changeListener != null) {
                    changeListener.onShapeChanged(adapter.getTemplate(position));
                }
            }
        });
        initBar();
    }

    private void initBar() {

    }

    public void selectTemplate(int position) {
        adapter.setSelectedPosition(position);
    }

    public int getSelectedPosition() {
        return adapter.getSelectedPosition();
    }

    public void setTempletChangeListener(RatioChangeListener listener) {
        this.changeListener = listener;
    }

    public void setData(ArrayList<ShapeGroup> data) {
        adapter.setTemplates(data);
    }

    public void setRatio(AspectRatio ratio) {
        adapter.setRatio(ratio);
    }

    public int getRatioIndex() {
        return selectedIndex;
    }
}
