/*
 * Holds the nine fractional cell layouts a collage can use, the chosen layout, and lists of
 * bitmaps and views. A layout row from CELL_RATIOS becomes a TemplateCell, which turns each group
 * of four numbers (left, top, right, bottom in 0..1 units) into a RectF. getRatio derives the
 * frame's width-to-height ratio from the column and row counts.
 */
package com.syneno.function.collage;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.syneno.function.collage.ui.CollageView;

import java.util.ArrayList;
import java.util.List;

public class CollageTemplate {

    private static final String TAG = CollageTemplate.class.getSimpleName();
    /**
     * 九种排版的比例数据，每行是一种排版，每四个数字表示 相对图片左上角和右下角的分割的 比例; 例如{0, 0, 0.5f,1}，
     * 表示分割左右两等份的 左一半
     */
    private static final float[][][] CELL_RATIOS = {
            {{0, 0, 1, 1}},
            {{0, 0, 0.5f, 1},
                    {0.5f, 0, 1, 1}},
            {{0, 0, 1, 0.5f},
                    {0, 0.5f, 1, 1}},
            {{0, 0, 1 / 3f, 1},
                    {1 / 3f, 0, 2 / 3f, 1},
                    {2 / 3f, 0, 1, 1}},
            {{0, 0, 1, 1 / 3f},
                    {0, 1 / 3f, 1, 2 / 3f},
                    {0, 2 / 3f, 1, 1}},

            {{0, 0, 0.5f, 0.5f},
                    {0, 0.5f, 0.5f, 1},
                    {0.5f, 0, 1, 1}},

            {{0, 0, 0.5f, 0.5f},
                    {0.5f, 0, 1, 0.5f},
                    {0, 0.5f, 1, 1}},
            {{0, 0, 0.5f, 0.5f},
                    {0.5f, 0, 1, 0.5f},
                    {0, 0.5f, 0.5f, 1},
                    {0.5f, 0.5f, 1, 1}},
            {{0, 0, 0.5f, 1f / 3},
                    {0.5f, 0, 1, 1f / 3},
                    {0, 1f / 3, 0.5f, 2f / 3},
                    {0.5f, 1f / 3, 1, 2f / 3},
                    {0, 2f / 3, 0.5f, 1f},
                    {0.5f, 2f / 3, 1, 1},
            }};

    /**
     * Built from layout 0, a single RectF spanning the whole unit square, with index 0.
     */
    public static final TemplateCell EMPTY = new TemplateCell(CELL_RATIOS[0], 0);

    /**
     * rows and columns start at 0, which getRatio treats as having no grid yet.
     */
    private int rows;
    private int columns;
    private TemplateCell template = EMPTY;
    private List<Bitmap> bitmaps = new ArrayList<>();
    private List<CollageView> collageViews = new ArrayList<>();

    /**
     * Width over height: for example 3 columns and 2 rows give 1.5. If either count is zero, as in
     * the initial state, the fixed 0.75 is returned, which also keeps the division from running
     * with a zero divisor.
     */
    public synchronized float getRatio() {
        if (rows == 0 || columns == 0) {
            return .75f;
        }
        return (float) columns / rows;
    }

    public static class TemplateCell {
        private int index;
        private RectF[] cells;
        private int count;

        /**
         * Each row must hold at least four values; for example {0.5f, 0, 1, 1} becomes the right
         * half of the unit square. The RectF objects copy the float values, so later writes to the
         * source array do not reach them.
         */
        public TemplateCell(float[][] coordinates, int index) {
            cells = new RectF[coordinates.length];
            for (int i = 0; i < coordinates.length; i++) {
                cells[i] = new RectF(coordinates[i][0], coordinates[i][1],
                        coordinates[i][2], coordinates[i][3]);
            }
            // The index argument is stored in count, which getCount below returns.
            this.count = index;
        }

        /**
         * Returns the internal array itself, so a caller that writes into it changes this cell
         * set.
         */
        public RectF[] getCells() {
            return cells;
        }

        public int getCount() {
            return count;
        }

        /**
         * Out-of-range positions, including negative ones, give null instead of throwing.
         */
        public RectF getCell(int pos) {
            if (pos < 0 || pos >= cells.length) {
                return null;
            }
            return cells[pos];
        }

    }
}
