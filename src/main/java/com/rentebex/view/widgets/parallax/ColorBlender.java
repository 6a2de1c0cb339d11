/*
 * Returns the colour with only its alpha replaced by the clamped ratio, keeping red, green and
 * blue.
 */
package com.rentebex.view.widgets.parallax;

import android.graphics.Color;

/**
 * Colour helpers for fading views while scrolling.
 */
public class ColorBlender {

    /**
     * The colour with its alpha set to ratio (0 transparent, 1 opaque); ratios outside 0 to 1 are
     * clamped.
     */
    public static int blend(float ratio, int color) {
        float clamped = Math.max(0f, Math.min(1f, ratio));
        // The cast truncates, so a ratio of 0.5 gives alpha 127, not 128.
        return Color.argb((int) (clamped * 255), Color.red(color), Color.green(color), Color.blue(color));
    }
}
