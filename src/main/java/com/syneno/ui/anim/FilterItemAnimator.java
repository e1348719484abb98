/*
 * The two setters pass straight to DefaultItemAnimator's setAddDuration and setRemoveDuration. The
 * constructor keeps nothing, and move and change animations keep the parent's defaults.
 */
package com.syneno.ui.anim;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * The item animator of a background or filter list, with its own add and remove durations.
 */
public class FilterItemAnimator extends DefaultItemAnimator {

    public FilterItemAnimator(RecyclerView list) {
    }

    public void setAddAnimDuration(long duration) {
        setAddDuration(duration);
    }

    public void setRemoveAnimDuration(long duration) {
        setRemoveDuration(duration);
    }
}
