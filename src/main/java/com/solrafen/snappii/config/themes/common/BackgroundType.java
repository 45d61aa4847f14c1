/*
 * Gson maps the JSON strings "image" and "color" onto these constants.
 */
package com.solrafen.snappii.config.themes.common;

import com.google.gson.annotations.SerializedName;

public enum BackgroundType {
    @SerializedName("image")
    IMAGE,
    @SerializedName("color")
    COLOR
}
