/*
 * Shows the current state as the fill colour of an oval background drawable. setColors resolves
 * resource ids to colours, and setState picks one of them by index, so the two calls can come in
 * either order.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button with several states, each shown by its own background colour. The owner moves
 * it from state to state with setState.
 */
public class MultiToggleImageButton extends ImageView {
    private int[] colors = new int[0];
    private int state;
    private final GradientDrawable background = new GradientDrawable();

    public MultiToggleImageButton(Context context) {
        this(context, null);
    }

    public MultiToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setShape(GradientDrawable.OVAL);
        setBackground(background);
    }

    /** One colour resource per state. */
    public void setColors(int[] colorResIds) {
        colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = getResources().getColor(colorResIds[i]);
        }
        // Re-applies the stored state, so a state set before the colours arrived is shown at once.
        setState(state);
    }

    public void setState(int state) {
        this.state = state;
        // An index outside the colour array keeps the previous colour, but the index is still
        // stored for a later setColors.
        if (state >= 0 && state < colors.length) {
            background.setColor(colors[state]);
        }
        invalidate();
    }
}
