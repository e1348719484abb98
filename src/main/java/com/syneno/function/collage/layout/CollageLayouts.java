/*
 * Builds grid templates on demand instead of storing them. getLayout picks band splits for the
 * photo count, grid turns each split into a ShapeGroup once as rows and once as columns, and
 * cellsKey drops groups whose cells coincide. Each call returns new objects, so callers may change
 * them freely.
 */
package com.syneno.function.collage.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The template catalogue: grid layouts for each photo count from 1 to MAX_COUNT. A grid is a stack
 * of equal bands, each split into equal cells, laid out as rows or turned into columns. Cells are
 * rectangles in unit coordinates, corners in clockwise order from the top left, with the outer
 * edges exactly on 0 and 1 and every shared edge computed alike on both sides, so neighbouring
 * cells meet in equal vertices and show drag handles.
 */
public class CollageLayouts {
    public static final int MAX_COUNT = 30;

    /** A fresh list of templates for count photos; empty outside 1 to MAX_COUNT. */
    public static ArrayList<ShapeGroup> getLayout(int count) {
        ArrayList<ShapeGroup> layouts = new ArrayList<>();
        if (count < 1 || count > MAX_COUNT) {
            return layouts;
        }
        List<int[]> bands = new ArrayList<>();
        // A single band, with all photos side by side, is offered only for up to 4 photos.
        if (count <= 4) {
            bands.add(new int[]{count});
        }
        int low = (int) Math.sqrt(count);
        // Band counts run from the floor of the square root (at least 2) to two more, and stay
        // below count so that no band is empty. Example: count 10 gives n of 3, 4 and 5. Count 2
        // gives none, since 2 is not below 2, and keeps only the single band.
        for (int n = Math.max(2, low); n <= low + 2 && n < count; n++) {
            bands.add(split(count, n, false));
            bands.add(split(count, n, true));
        }
        // A square grid, or a band split the same both ways, comes out twice: it is kept once.
        List<String> seen = new ArrayList<>();
        for (int[] band : bands) {
            for (boolean columns : new boolean[]{false, true}) {
                ShapeGroup group = grid(band, columns);
                // The key lists the cell rectangles sorted, so two groups holding the same cells
                // in another order count as duplicates.
                String key = cellsKey(group);
                if (!seen.contains(key)) {
                    seen.add(key);
                    layouts.add(group);
                }
            }
        }
        return layouts;
    }

    private static String cellsKey(ShapeGroup group) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < group.getCount(); i++) {
            cells.add(group.getTemplate(i).getBounds().toShortString());
        }
        Collections.sort(cells);
        return cells.toString();
    }

    /** count cells in n bands as even as can be; the fuller bands first or last. */
    private static int[] split(int count, int n, boolean fullerFirst) {
        int[] band = new int[n];
        for (int i = 0; i < n; i++) {
            // With no remainder every band holds count / n. Example: 10 in 3 bands leaves
            // remainder 1, giving 4, 3, 3 with fullerFirst and 3, 3, 4 without.
            int extra = fullerFirst ? (i < count % n ? 1 : 0) : (i >= n - count % n ? 1 : 0);
            band[i] = count / n + extra;
        }
        return band;
    }

    /** Bands top to bottom, cells left to right; turned into columns when columns is set. */
    private static ShapeGroup grid(int[] band, boolean columns) {
        ShapeGroup group = new ShapeGroup(1);
        for (int b = 0; b < band.length; b++) {
            // Every edge is index over total from one formula, so a band's bottom and the next
            // band's top are the same float; shared cell edges match the same way.
            float top = b / (float) band.length, bottom = (b + 1) / (float) band.length;
            for (int c = 0; c < band[b]; c++) {
                float left = c / (float) band[b], right = (c + 1) / (float) band[b];
                if (columns) {
                    // Swapping x and y turns bands into columns, and the points are reordered so
                    // they still run clockwise from the top left.
                    group.addTemplate(Polygon.fromScaledPoints(1, top, left, bottom, left, bottom, right, top, right));
                } else {
                    group.addTemplate(Polygon.fromScaledPoints(1, left, top, right, top, right, bottom, left, bottom));
                }
            }
        }
        return group;
    }
}
