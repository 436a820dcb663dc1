/*
 * Picks a text colour that is readable on a given background.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** White against a dark colour, black against a light one, by the colour's perceived brightness. */
    public static int getContrastColor(int color) {
        // Red 255 alone gives 0.299, so white; yellow gives 0.886, so black; grey 128 gives 0.502,
        // so black.
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return brightness > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
