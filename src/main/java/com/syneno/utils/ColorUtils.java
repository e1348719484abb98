/*
 * Blends two ARGB colors channel by channel and rescales a color's alpha, using the platform Color
 * packing helpers.
 */
package com.syneno.utils;

import android.graphics.Color;

public class ColorUtils {
    /**
     * Linear step from a to b, rounded to the nearest int: a=0, b=255, p=0.5 gives 128.
     */
    private static int interpolateChannel(int a, int b, float p) {
        return Math.round(a + (b - a) * p);
    }

    public static int blendColors(int color1, int color2, float ratio) {
        // Equal colors and the end ratios 0 and 1 return an input unchanged, skipping per-channel
        // rounding.
        if (color1 == color2) {
            return color2;
        } else if (ratio == 0) {
            return color1;
        } else if (ratio == 1) {
            return color2;
        }
        return Color.argb(interpolateChannel(Color.alpha(color1), Color.alpha(color2), ratio),
                interpolateChannel(Color.red(color1), Color.red(color2), ratio),
                interpolateChannel(Color.green(color1), Color.green(color2), ratio),
                interpolateChannel(Color.blue(color1), Color.blue(color2), ratio));
    }

    /**
     * Scales the alpha channel of an #AARRGGBB color by the given factor.
     */
    public static int applyAlpha(int color, float alpha) {
        // Only alpha is scaled and the RGB bits are kept: alpha 255 times 0.5 rounds to 128.
        final int colorAlpha = Math.round(Color.alpha(color) * alpha) << 24;
        return colorAlpha | (0xFFFFFF & color);
    }
}
