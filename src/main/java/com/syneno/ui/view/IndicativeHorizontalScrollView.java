/*
 * Adds no behaviour of its own to HorizontalScrollView. Its three constructors pass their
 * arguments straight to the matching superclass constructors, so it can be built in code or
 * inflated from a layout like the base class.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view for a row of tool buttons.
 */
public class IndicativeHorizontalScrollView extends HorizontalScrollView {

    public IndicativeHorizontalScrollView(Context context) {
        super(context);
    }

    public IndicativeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicativeHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
