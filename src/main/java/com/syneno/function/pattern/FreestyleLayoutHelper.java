/*
 * Lays out a set of bitmaps loosely on a MediaContainerView. Each bitmap's position, angle and
 * scale come from PatternPointProvider's table for that photo count, and nothing is placed when
 * the table has no entry for the count.
 */
package com.syneno.function.pattern;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.syneno.function.edit.ImageLayer;
import com.syneno.function.edit.ui.MediaContainerView;
import com.syneno.function.geometry.PatternPoint;

import java.util.ArrayList;

/**
 * Freestyle mode: each photo becomes a loose ImageLayer, placed by PatternPointProvider's table for
 * the photo count (x and y as fractions of the bound, an angle, and the size of the longer side).
 */
public class FreestyleLayoutHelper {

    public static class Util {

        /** Only the photo counts that have a placement table can be laid out freely. */
        public static boolean hasFreestyleLayout(ArrayList<Bitmap> bitmaps) {
            return bitmaps != null && bitmaps.size() > 0
                    && PatternPointProvider.INSTANCE.getPoints(bitmaps.size()) != null;
        }

        /**
         * Adds one ImageLayer per bitmap to the container, in the container's bound (or its own
         * rect when it has none yet), and leaves none selected.
         */
        public static void populate(MediaContainerView layout, ArrayList<Bitmap> bitmaps) {
            if (!hasFreestyleLayout(bitmaps)) {
                return;
            }
            // Uses the bound rect when there is one, else the container's rect. Before layout the
            // final fallback has the view's size, which may still be zero.
            RectF bound = layout.getBoundRect() != null ? layout.getBoundRect() : layout.getRect();
            if (bound == null) {
                bound = new RectF(0, 0, layout.getWidth(), layout.getHeight());
            }
            PatternPoint[] points = PatternPointProvider.INSTANCE.getPoints(bitmaps.size());
            // The points are used in order, one per bitmap, so bitmap i takes point i.
            for (int i = 0; i < points.length; i++) {
                Bitmap bitmap = bitmaps.get(i);
                PatternPoint p = points[i];
                // Fits the longer side to the point's size. Example: a 600x400 bitmap with a size
                // of 300 gets a scale of 0.5.
                float scale = p.bottom / Math.max(bitmap.getWidth(), bitmap.getHeight());
                layout.addBean(new ImageLayer(bound.left + p.left * bound.width(),
                        bound.top + p.top * bound.height(), bitmap, p.right, scale));
            }
            // Adding layers may select them, so the selection is cleared at the end and every
            // layer starts unselected.
            layout.clearSelection();
        }
    }
}
