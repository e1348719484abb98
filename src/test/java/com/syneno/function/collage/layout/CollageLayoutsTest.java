/*
 * Checks every collage template for each cell count up to CollageLayouts.MAX_COUNT. Its cells must
 * cover the unit square with neither gaps nor overlaps, and every cell of a multi-cell template
 * must offer an edge to drag. Coverage is tested by sampling a grid of points and counting the
 * cells that hold each one, using an even-odd ray test.
 */
package com.syneno.function.collage.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CollageLayoutsTest {
    /**
     * 61 samples a side give 3721 test points per template.
     */
    private static final int SAMPLES = 61;

    @Test
    public void everyTemplateTilesTheUnitSquare() {
        for (int count = 1; count <= CollageLayouts.MAX_COUNT; count++) {
            ArrayList<ShapeGroup> layouts = CollageLayouts.getLayout(count);
            assertFalse("no template for " + count, layouts.isEmpty());
            for (ShapeGroup group : layouts) {
                assertEquals(count, group.getCount());
                RectF all = new RectF(group.getTemplate(0).getBounds());
                for (int i = 0; i < count; i++) {
                    all.union(group.getTemplate(i).getBounds());
                }
                assertEquals(new RectF(0, 0, 1, 1), all);
                // every sample point lies in exactly one cell: no gap, no overlap
                for (int sx = 0; sx < SAMPLES; sx++) {
                    for (int sy = 0; sy < SAMPLES; sy++) {
                        // Each sample sits 0.37 of a step into its grid square, so x runs from
                        // about 0.0061 at sx 0 to about 0.9897 at sx 60. It never lands exactly on
                        // a half, third or quarter, so a point on a shared edge cannot count for
                        // two cells or for none.
                        float x = (sx + 0.37f) / SAMPLES, y = (sy + 0.37f) / SAMPLES;
                        int hits = 0;
                        for (int i = 0; i < count; i++) {
                            if (contains(group.getTemplate(i), x, y)) {
                                hits++;
                            }
                        }
                        assertEquals(count + " cells at " + x + "," + y, 1, hits);
                    }
                }
            }
        }
        // Counts of zero and of one past the maximum give empty lists rather than throwing.
        assertTrue(CollageLayouts.getLayout(0).isEmpty());
        assertTrue(CollageLayouts.getLayout(CollageLayouts.MAX_COUNT + 1).isEmpty());
    }

    @Test
    public void everyCellOfAMultiCellTemplateHasADragHandle() {
        for (int count = 2; count <= CollageLayouts.MAX_COUNT; count++) {
            for (ShapeGroup group : CollageLayouts.getLayout(count)) {
                for (int i = 0; i < count; i++) {
                    assertFalse(count + " cells, cell " + i,
                            group.findEdges(group.getTemplate(i), 1080, 1080, 0).isEmpty());
                }
            }
        }
    }

    /**
     * Casts a ray to the right of the point and flips inside at each edge it crosses. The first
     * test skips horizontal edges and edges wholly above or below the point, which also keeps the
     * division away from zero.
     */
    private static boolean contains(Polygon polygon, float x, float y) {
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            Point2 a = polygon.getPoint(i), b = polygon.getPoint(j);
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
