package com.solrafen.snappii.utils;

import android.graphics.Color;

public class ColorUtils {
    private static final int[] PALETTE = {
            0xFF1E88E5, 0xFFE53935, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA, 0xFF00ACC1, 0xFF6D4C41, 0xFFD81B60
    };
    private static int nextColor = 0;

    /**
     * The color with its alpha multiplied by factor.
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int getDefaultColor() {
        return PALETTE[0];
    }

    /**
     * The palette's colors in turn (a route per color).
     */
    public static synchronized int getNextColor() {
        int color = PALETTE[nextColor % PALETTE.length];
        nextColor++;
        return color;
    }
}
