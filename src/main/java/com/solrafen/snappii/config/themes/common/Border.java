/*
 * Gson-filled border: a nested Color object plus integer radius and width. There are no setters,
 * so only deserialization fills the fields, and a missing key leaves null or 0.
 */
package com.solrafen.snappii.config.themes.common;

import com.google.gson.annotations.SerializedName;

public class Border {
    @SerializedName("color")
    private Color color;

    @SerializedName("radius")
    private int radius;

    @SerializedName("width")
    private int width;

    public Color getColor() {
        return color;
    }

    public int getRadius() {
        return radius;
    }

    public int getWidth() {
        return width;
    }
}
