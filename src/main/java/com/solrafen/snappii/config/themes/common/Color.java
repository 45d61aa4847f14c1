/*
 * Wraps one packed ARGB int read from the JSON key "value" and splits it into 0–255 channels by
 * shifting and masking.
 */
package com.solrafen.snappii.config.themes.common;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Color {
    @SerializedName("value")
    private int value;

    public Color(int value) {
        this.value = value;
    }

    /**
     * The unsigned shift keeps alpha in 0–255. For 0x80112233 it gives 128, with red, green and
     * blue of 17, 34 and 51.
     */
    public int getAlpha() {
        return (value >>> 24);
    }

    public int getBlue() {
        return (value & 0xff);
    }

    public int getGreen() {
        return (value >> 8) & 0xff;
    }

    public int getRed() {
        return (value >> 16) & 0xff;
    }

    public int getValue() {
        return value;
    }
}
