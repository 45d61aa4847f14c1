/*
 * Gson-only holder of an image URL and its scale type; it exposes no accessors.
 */
package com.solrafen.snappii.config.themes.common;

import com.google.gson.annotations.SerializedName;

public class Image {
    @SerializedName("scaleType")
    private ImageScaleType scaleType;

    @SerializedName("url")
    private String url;
}
