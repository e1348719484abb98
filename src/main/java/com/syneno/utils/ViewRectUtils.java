/*
 * Gives a view's on-screen bounds as a RectF.
 */
package com.syneno.utils;

import android.graphics.RectF;
import android.view.View;

/** Where a view is on the screen. */
public class ViewRectUtils {

    /** The view's bounds in screen coordinates. */
    public static RectF getViewRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Left and top come from getLocationOnScreen, and right and bottom add the laid-out size:
        // a view at 10, 20 that is 100 by 50 gives 10, 20, 110, 70.
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
