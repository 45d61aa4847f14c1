/*
 * Converts a Gson-read colour with fractional alpha into one packed ARGB int.
 */
package com.solrafen.snappii.config.themes.common;

import androidx.annotation.Keep;

@Keep
public class SColor {
    private double alpha;
    private int red;
    private int green;
    private int blue;

    public int getIntColor() {
        // An alpha of 0.5 floors to 127 (0x7F). The channels are not masked, so each must stay
        // within 0–255.
        return ((int) Math.floor(alpha * 255) << 24) | (red << 16) | (green << 8) | blue;
    }
}
