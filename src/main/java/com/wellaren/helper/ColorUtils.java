/*
 * Picks black or white to contrast with a given colour.
 */
package com.wellaren.helper;

import android.graphics.Color;

public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * White for a dark colour, black for a light one, by the colour's perceived brightness.
     */
    public static int getContrastColor(int color) {
        // A weighted sum of the channels scaled to 0..1: for #FFF8E1 it is (76.2 + 145.6 + 25.7) /
        // 255 ≈ 0.97, giving black; exactly 0.5 gives white.
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return brightness > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
