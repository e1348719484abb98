/*
 * Supplies, for a count from 1 to 20, an array of PatternPoint objects built from fixed tables of
 * relative coordinates. getPoints looks the count up in a static cache. On a miss it picks the
 * POINTS_n table with that number and hands it to createPoints. createPoints checks the table
 * length, multiplies each fourth value by the current screen height and wraps each group of four
 * values in a PatternPoint. The result, null included, is stored under the count, so later callers
 * for that count get the same array without rebuilding it.
 */
package com.syneno.function.pattern;

import com.android.absbase.utils.DimenUtils;
import com.syneno.function.geometry.PatternPoint;

import java.util.HashMap;

public final class PatternPointProvider {

    /**
     * Sole instance; the private constructor below keeps other code from creating more, though all
     * state here is static.
     */
    public final static PatternPointProvider INSTANCE = new PatternPointProvider();

    /**
     * Maps a count to the array built for it. Entries are never removed, so sizes keep the screen
     * height read when that count was first requested. An entry holds null for a count that has no
     * table.
     */
    private final static HashMap<Integer, PatternPoint[]> CACHE = new HashMap<>();

    /**
     * One group: x 1/3, y 1/3, third value -15, fourth value 39/108. With a screen height of 1920
     * the size becomes 39/108 * 1920 ≈ 693.3.
     */
    private final static Float[] POINTS_1 = new Float[] {
            0.3333333333f, 0.3333333333f, -15f, (39f / 108f)
    };

    /**
     * Extends POINTS_1 with a second group at (2/3, 2/3), whose third value has the opposite sign;
     * both keep the 39/108 size factor.
     */
    private final static Float[] POINTS_2 = new Float[] {
            0.3333333333f, 0.3333333333f, -15f, (39f / 108f),
            0.6666666666f, 0.6666666666f, 15f, (39f / 108f)
    };

    /**
     * Places three groups on a 2-by-2 grid at thirds, filling the top row and the left cell of the
     * bottom row; the size factor drops to 30/108.
     */
    private final static Float[] POINTS_3 = new Float[] {
            0.3333333333f, 0.3333333333f, -15f, (30f / 108f),
            0.6666666666f, 0.3333333333f, 15f, (30f / 108f),
            0.3333333333f, 0.6666666666f, 15f, (30f / 108f)
    };

    /**
     * Same grid as POINTS_3 with the fourth cell (2/3, 2/3) added; its third value is -15, so
     * diagonal cells share a sign.
     */
    private final static Float[] POINTS_4 = new Float[] {
            0.3333333333f, 0.3333333333f, -15f, (30f / 108f),
            0.6666666666f, 0.3333333333f, 15f, (30f / 108f),
            0.3333333333f, 0.6666666666f, 15f, (30f / 108f),
            0.6666666666f, 0.6666666666f, -15f, (30f / 108f)
    };

    /**
     * Switches to three columns at x 0.25, 0.5 and 0.75 over rows at 1/3 and 2/3, filled row by
     * row. The size factor becomes 24/108, and third values alternate in reading order.
     */
    private final static Float[] POINTS_5 = new Float[] {
            0.25f, 0.3333333333f, -15f, (24f / 108f),
            0.5f, 0.3333333333f, 15f, (24f / 108f),
            0.75f, 0.3333333333f, -15f, (24f / 108f),
            0.25f, 0.6666666666f, 15f, (24f / 108f),
            0.5f, 0.6666666666f, -15f, (24f / 108f)
    };

    /**
     * POINTS_5 plus the last cell of the second row, (0.75, 2/3), which completes the 3-by-2 grid.
     */
    private final static Float[] POINTS_6 = new Float[] {
            0.25f, 0.3333333333f, -15f, (24f / 108f),
            0.5f, 0.3333333333f, 15f, (24f / 108f),
            0.75f, 0.3333333333f, -15f, (24f / 108f),
            0.25f, 0.6666666666f, 15f, (24f / 108f),
            0.5f, 0.6666666666f, -15f, (24f / 108f),
            0.75f, 0.6666666666f, 15f, (24f / 108f)
    };

    /**
     * Uses three rows at y 0.24761905, 0.4047619 and 243/324 (= 0.75) with the same three columns.
     * Seven groups fill the first two rows and the first cell of the third, and the size factor is
     * 21/108.
     */
    private final static Float[] POINTS_7 = new Float[] {
            0.25f, 0.24761905f, -15f, (21f / 108f),
            0.5f, 0.24761905f, 15f, (21f / 108f),
            0.75f, 0.24761905f, -15f, (21f / 108f),
            0.25f, 0.4047619f, 15f, (21f / 108f),
            0.5f, 0.4047619f, -15f, (21f / 108f),
            0.75f, 0.4047619f, 15f, (21f / 108f),
            0.25f, (243f / 324f), -15f, (21f / 108f)
    };

    /**
     * POINTS_7 plus (0.5, 0.75).
     */
    private final static Float[] POINTS_8 = new Float[] {
            0.25f, 0.24761905f, -15f, (21f / 108f),
            0.5f, 0.24761905f, 15f, (21f / 108f),
            0.75f, 0.24761905f, -15f, (21f / 108f),
            0.25f, 0.4047619f, 15f, (21f / 108f),
            0.5f, 0.4047619f, -15f, (21f / 108f),
            0.75f, 0.4047619f, 15f, (21f / 108f),
            0.25f, (243f / 324f), -15f, (21f / 108f),
            0.5f, (243f / 324f), 15f, (21f / 108f)
    };

    /**
     * POINTS_8 plus (0.75, 0.75), completing the 3-by-3 grid. Third values still alternate, so the
     * four corners and the centre all share -15.
     */
    private final static Float[] POINTS_9 = new Float[] {
            0.25f, 0.24761905f, -15f, (21f / 108f),
            0.5f, 0.24761905f, 15f, (21f / 108f),
            0.75f, 0.24761905f, -15f, (21f / 108f),
            0.25f, 0.4047619f, 15f, (21f / 108f),
            0.5f, 0.4047619f, -15f, (21f / 108f),
            0.75f, 0.4047619f, 15f, (21f / 108f),
            0.25f, (243f / 324f), -15f, (21f / 108f),
            0.5f, (243f / 324f), 15f, (21f / 108f),
            0.75f, (243f / 324f), -15f, (21f / 108f)
    };

    /**
     * Uses four columns at x 0.2 to 0.8 in steps of 0.2 and rows at y 0.25, 0.5 and 0.75. The size
     * factor drops to 15/108, which every larger table keeps. The third value flips per column,
     * and each row starts with the opposite sign of the row above, so vertically adjacent cells
     * differ as well.
     */
    private final static Float[] POINTS_10 = new Float[] {
            0.2f, 0.25f, -15f, (15f / 108f),
            0.4f, 0.25f, 15f, (15f / 108f),
            0.6f, 0.25f, -15f, (15f / 108f),
            0.8f, 0.25f, 15f, (15f / 108f),
            0.2f, 0.5f, 15f, (15f / 108f),
            0.4f, 0.5f, -15f, (15f / 108f),
            0.6f, 0.5f, 15f, (15f / 108f),
            0.8f, 0.5f, -15f, (15f / 108f),
            0.2f, 0.75f, -15f, (15f / 108f),
            0.4f, 0.75f, 15f, (15f / 108f)
    };

    /**
     * POINTS_10 plus (0.6, 0.75), keeping the checkerboard of signs.
     */
    private final static Float[] POINTS_11 = new Float[] {
            0.2f, 0.25f, -15f, (15f / 108f),
            0.4f, 0.25f, 15f, (15f / 108f),
            0.6f, 0.25f, -15f, (15f / 108f),
            0.8f, 0.25f, 15f, (15f / 108f),
            0.2f, 0.5f, 15f, (15f / 108f),
            0.4f, 0.5f, -15f, (15f / 108f),
            0.6f, 0.5f, 15f, (15f / 108f),
            0.8f, 0.5f, -15f, (15f / 108f),
            0.2f, 0.75f, -15f, (15f / 108f),
            0.4f, 0.75f, 15f, (15f / 108f),
            0.6f, 0.75f, -15f, (15f / 108f)
    };

    /**
     * POINTS_11 plus (0.8, 0.75), completing the 4-by-3 grid.
     */
    private final static Float[] POINTS_12 = new Float[] {
            0.2f, 0.25f, -15f, (15f / 108f),
            0.4f, 0.25f, 15f, (15f / 108f),
            0.6f, 0.25f, -15f, (15f / 108f),
            0.8f, 0.25f, 15f, (15f / 108f),
            0.2f, 0.5f, 15f, (15f / 108f),
            0.4f, 0.5f, -15f, (15f / 108f),
            0.6f, 0.5f, 15f, (15f / 108f),
            0.8f, 0.5f, -15f, (15f / 108f),
            0.2f, 0.75f, -15f, (15f / 108f),
            0.4f, 0.75f, 15f, (15f / 108f),
            0.6f, 0.75f, -15f, (15f / 108f),
            0.8f, 0.75f, 15f, (15f / 108f)
    };

    /**
     * Rows move to y 0.2, 0.4, 0.6 and 0.8 for a 4-by-4 grid with the same columns and sign
     * checkerboard. Thirteen groups fill three rows plus (0.2, 0.8).
     */
    private final static Float[] POINTS_13 = new Float[] {
            0.2f, 0.2f, -15f, (15f / 108f),
            0.4f, 0.2f, 15f, (15f / 108f),
            0.6f, 0.2f, -15f, (15f / 108f),
            0.8f, 0.2f, 15f, (15f / 108f),
            0.2f, 0.4f, 15f, (15f / 108f),
            0.4f, 0.4f, -15f, (15f / 108f),
            0.6f, 0.4f, 15f, (15f / 108f),
            0.8f, 0.4f, -15f, (15f / 108f),
            0.2f, 0.6f, -15f, (15f / 108f),
            0.4f, 0.6f, 15f, (15f / 108f),
            0.6f, 0.6f, -15f, (15f / 108f),
            0.8f, 0.6f, 15f, (15f / 108f),
            0.2f, 0.8f, 15f, (15f / 108f)
    };

    /**
     * POINTS_13 plus the next cell of the fourth row, (0.4, 0.8).
     */
    private final static Float[] POINTS_14 = new Float[] {
            0.2f, 0.2f, -15f, (15f / 108f),
            0.4f, 0.2f, 15f, (15f / 108f),
            0.6f, 0.2f, -15f, (15f / 108f),
            0.8f, 0.2f, 15f, (15f / 108f),
            0.2f, 0.4f, 15f, (15f / 108f),
            0.4f, 0.4f, -15f, (15f / 108f),
            0.6f, 0.4f, 15f, (15f / 108f),
            0.8f, 0.4f, -15f, (15f / 108f),
            0.2f, 0.6f, -15f, (15f / 108f),
            0.4f, 0.6f, 15f, (15f / 108f),
            0.6f, 0.6f, -15f, (15f / 108f),
            0.8f, 0.6f, 15f, (15f / 108f),
            0.2f, 0.8f, 15f, (15f / 108f),
            0.4f, 0.8f, -15f, (15f / 108f)
    };

    /**
     * POINTS_14 plus (0.6, 0.8).
     */
    private final static Float[] POINTS_15 = new Float[] {
            0.2f, 0.2f, -15f, (15f / 108f),
            0.4f, 0.2f, 15f, (15f / 108f),
            0.6f, 0.2f, -15f, (15f / 108f),
            0.8f, 0.2f, 15f, (15f / 108f),
            0.2f, 0.4f, 15f, (15f / 108f),
            0.4f, 0.4f, -15f, (15f / 108f),
            0.6f, 0.4f, 15f, (15f / 108f),
            0.8f, 0.4f, -15f, (15f / 108f),
            0.2f, 0.6f, -15f, (15f / 108f),
            0.4f, 0.6f, 15f, (15f / 108f),
            0.6f, 0.6f, -15f, (15f / 108f),
            0.8f, 0.6f, 15f, (15f / 108f),
            0.2f, 0.8f, 15f, (15f / 108f),
            0.4f, 0.8f, -15f, (15f / 108f),
            0.6f, 0.8f, 15f, (15f / 108f)
    };

    /**
     * POINTS_15 plus (0.8, 0.8), which completes the 4-by-4 grid.
     */
    private final static Float[] POINTS_16 = new Float[] {
            0.2f, 0.2f, -15f, (15f / 108f),
            0.4f, 0.2f, 15f, (15f / 108f),
            0.6f, 0.2f, -15f, (15f / 108f),
            0.8f, 0.2f, 15f, (15f / 108f),
            0.2f, 0.4f, 15f, (15f / 108f),
            0.4f, 0.4f, -15f, (15f / 108f),
            0.6f, 0.4f, 15f, (15f / 108f),
            0.8f, 0.4f, -15f, (15f / 108f),
            0.2f, 0.6f, -15f, (15f / 108f),
            0.4f, 0.6f, 15f, (15f / 108f),
            0.6f, 0.6f, -15f, (15f / 108f),
            0.8f, 0.6f, 15f, (15f / 108f),
            0.2f, 0.8f, 15f, (15f / 108f),
            0.4f, 0.8f, -15f, (15f / 108f),
            0.6f, 0.8f, 15f, (15f / 108f),
            0.8f, 0.8f, -15f, (15f / 108f)
    };

    /**
     * Uses five rows at y = 18/108 through 90/108 in steps of 18/108, that is 1/6 up to 5/6. The
     * third column sits at 0.5972222222 rather than 0.6. Seventeen groups fill four rows and the
     * first cell of the fifth, with signs still in a checkerboard.
     */
    private final static Float[] POINTS_17 = new Float[] {
            0.2f, (18f / 108f), -15f, (15f / 108f),
            0.4f, (18f / 108f), 15f, (15f / 108f),
            0.5972222222f, (18f / 108f), -15f, (15f / 108f),
            0.8f, (18f / 108f), 15f, (15f / 108f),
            0.2f, (36f / 108f), 15f, (15f / 108f),
            0.4f, (36f / 108f), -15f, (15f / 108f),
            0.5972222222f, (36f / 108f), 15f, (15f / 108f),
            0.8f, (36f / 108f), -15f, (15f / 108f),
            0.2f, (54f / 108f), -15f, (15f / 108f),
            0.4f, (54f / 108f), 15f, (15f / 108f),
            0.5972222222f, (54f / 108f), -15f, (15f / 108f),
            0.8f, (54f / 108f), 15f, (15f / 108f),
            0.2f, (72f / 108f), 15f, (15f / 108f),
            0.4f, (72f / 108f), -15f, (15f / 108f),
            0.5972222222f, (72f / 108f), 15f, (15f / 108f),
            0.8f, (72f / 108f), -15f, (15f / 108f),
            0.2f, (90f / 108f), -15f, (15f / 108f)
    };

    /**
     * POINTS_17 plus (0.4, 90/108).
     */
    private final static Float[] POINTS_18 = new Float[] {
            0.2f, (18f / 108f), -15f, (15f / 108f),
            0.4f, (18f / 108f), 15f, (15f / 108f),
            0.5972222222f, (18f / 108f), -15f, (15f / 108f),
            0.8f, (18f / 108f), 15f, (15f / 108f),
            0.2f, (36f / 108f), 15f, (15f / 108f),
            0.4f, (36f / 108f), -15f, (15f / 108f),
            0.5972222222f, (36f / 108f), 15f, (15f / 108f),
            0.8f, (36f / 108f), -15f, (15f / 108f),
            0.2f, (54f / 108f), -15f, (15f / 108f),
            0.4f, (54f / 108f), 15f, (15f / 108f),
            0.5972222222f, (54f / 108f), -15f, (15f / 108f),
            0.8f, (54f / 108f), 15f, (15f / 108f),
            0.2f, (72f / 108f), 15f, (15f / 108f),
            0.4f, (72f / 108f), -15f, (15f / 108f),
            0.5972222222f, (72f / 108f), 15f, (15f / 108f),
            0.8f, (72f / 108f), -15f, (15f / 108f),
            0.2f, (90f / 108f), -15f, (15f / 108f),
            0.4f, (90f / 108f), 15f, (15f / 108f)
    };

    /**
     * POINTS_18 plus (0.5972222222, 90/108).
     */
    private final static Float[] POINTS_19 = new Float[] {
            0.2f, (18f / 108f), -15f, (15f / 108f),
            0.4f, (18f / 108f), 15f, (15f / 108f),
            0.5972222222f, (18f / 108f), -15f, (15f / 108f),
            0.8f, (18f / 108f), 15f, (15f / 108f),
            0.2f, (36f / 108f), 15f, (15f / 108f),
            0.4f, (36f / 108f), -15f, (15f / 108f),
            0.5972222222f, (36f / 108f), 15f, (15f / 108f),
            0.8f, (36f / 108f), -15f, (15f / 108f),
            0.2f, (54f / 108f), -15f, (15f / 108f),
            0.4f, (54f / 108f), 15f, (15f / 108f),
            0.5972222222f, (54f / 108f), -15f, (15f / 108f),
            0.8f, (54f / 108f), 15f, (15f / 108f),
            0.2f, (72f / 108f), 15f, (15f / 108f),
            0.4f, (72f / 108f), -15f, (15f / 108f),
            0.5972222222f, (72f / 108f), 15f, (15f / 108f),
            0.8f, (72f / 108f), -15f, (15f / 108f),
            0.2f, (90f / 108f), -15f, (15f / 108f),
            0.4f, (90f / 108f), 15f, (15f / 108f),
            0.5972222222f, (90f / 108f), -15f, (15f / 108f)
    };

    /**
     * POINTS_19 plus (0.8, 90/108), completing the 4-by-5 grid.
     */
    private final static Float[] POINTS_20 = new Float[] {
            0.2f, (18f / 108f), -15f, (15f / 108f),
            0.4f, (18f / 108f), 15f, (15f / 108f),
            0.5972222222f, (18f / 108f), -15f, (15f / 108f),
            0.8f, (18f / 108f), 15f, (15f / 108f),
            0.2f, (36f / 108f), 15f, (15f / 108f),
            0.4f, (36f / 108f), -15f, (15f / 108f),
            0.5972222222f, (36f / 108f), 15f, (15f / 108f),
            0.8f, (36f / 108f), -15f, (15f / 108f),
            0.2f, (54f / 108f), -15f, (15f / 108f),
            0.4f, (54f / 108f), 15f, (15f / 108f),
            0.5972222222f, (54f / 108f), -15f, (15f / 108f),
            0.8f, (54f / 108f), 15f, (15f / 108f),
            0.2f, (72f / 108f), 15f, (15f / 108f),
            0.4f, (72f / 108f), -15f, (15f / 108f),
            0.5972222222f, (72f / 108f), 15f, (15f / 108f),
            0.8f, (72f / 108f), -15f, (15f / 108f),
            0.2f, (90f / 108f), -15f, (15f / 108f),
            0.4f, (90f / 108f), 15f, (15f / 108f),
            0.5972222222f, (90f / 108f), -15f, (15f / 108f),
            0.8f, (90f / 108f), 15f, (15f / 108f)
    };

    /**
     * Private so that INSTANCE stays the only object of this class.
     */
    private PatternPointProvider() {
    }

    // every four values describe one point: x, y, angle and a size factor scaled by the screen height
    private PatternPoint[] createPoints(int count, Float[] floats) {
        // Rejects a table whose length is not a multiple of four, e.g. 13 values leave 13 % 4 = 1.
        // This runs before the count check, so a partial group gets its own message.
        if (floats.length % 4 != 0) {
            throw new RuntimeException(" count " + count + " % 4 is failure");
        }
        // Rejects a table that does not match the requested count. POINTS_3 has 12 values and 12 /
        // 4 = 3 passes, while POINTS_7 (28 values) passed for count 8 gives 7 and throws. Unlike
        // an unknown count in getPoints, this failure surfaces as an exception rather than a null
        // result.
        if (floats.length / 4 != count) {
            throw new RuntimeException(" count " + count + " / 4 is failure");
        }
        // Read once per call, so all points of one array share the same height. Because results
        // are cached, a later change in screen height does not reach arrays already built.
        final int screenHeight = DimenUtils.getScreenHeight();
        PatternPoint[] result = new PatternPoint[floats.length / 4];
        for (int i = 0, length = result.length; i < length; i++) {
            // Each element is a boxed Float, so assigning it to a float unboxes it; a null entry
            // would throw NullPointerException here.
            float x = floats[i * 4];
            float y = floats[i * 4 + 1];
            float angle = floats[i * 4 + 2];
            // Only the fourth value is scaled; x and y stay as fractions between 0 and 1, and the
            // angle is passed through unchanged. With 15/108 and a height of 2160 the size is 15 *
            // 20 = 300.
            float size = floats[i * 4 + 3] * screenHeight;
            result[i] = new PatternPoint(x, y, angle, size);
        }
        return result;
    }

    /**
     * Results are shared between callers, so replacing elements of the returned array changes what
     * later callers for the same count receive.
     */
    public final PatternPoint[] getPoints(int count) {
        PatternPoint[] result = null;
        // Tests containsKey rather than checking get for null, so a stored null for an unsupported
        // count also counts as a hit and is returned directly.
        if (CACHE.containsKey(count)) {
            result = CACHE.get(count);
        } else {
            // There is no default branch: for 0, a negative count or anything above 20, result
            // stays null and no exception is thrown.
            switch (count) {
                case 1:
                    result = createPoints(count, POINTS_1);
                    break;
                case 2:
                    result = createPoints(count, POINTS_2);
                    break;
                case 3:
                    result = createPoints(count, POINTS_3);
                    break;
                case 4:
                    result = createPoints(count, POINTS_4);
                    break;
                case 5:
                    result = createPoints(count, POINTS_5);
                    break;
                case 6:
                    result = createPoints(count, POINTS_6);
                    break;
                case 7:
                    result = createPoints(count, POINTS_7);
                    break;
                case 8:
                    result = createPoints(count, POINTS_8);
                    break;
                case 9:
                    result = createPoints(count, POINTS_9);
                    break;
                case 10:
                    result = createPoints(count, POINTS_10);
                    break;
                case 11:
                    result = createPoints(count, POINTS_11);
                    break;
                case 12:
                    result = createPoints(count, POINTS_12);
                    break;
                case 13:
                    result = createPoints(count, POINTS_13);
                    break;
                case 14:
                    result = createPoints(count, POINTS_14);
                    break;
                case 15:
                    result = createPoints(count, POINTS_15);
                    break;
                case 16:
                    result = createPoints(count, POINTS_16);
                    break;
                case 17:
                    result = createPoints(count, POINTS_17);
                    break;
                case 18:
                    result = createPoints(count, POINTS_18);
                    break;
                case 19:
                    result = createPoints(count, POINTS_19);
                    break;
                case 20:
                    result = createPoints(count, POINTS_20);
                    break;
            }
            // Stores the result, null included, under count. If createPoints threw, this line is
            // not reached, so nothing is cached and the next call for that count tries again.
            CACHE.put(count, result);
        }
        return result;
    }
}
