/*
 * Lists the image scaling modes a theme JSON may name. Each constant carries the exact camel-case
 * string Gson expects, such as "centerCrop" for CENTER_CROP.
 */
package com.solrafen.snappii.config.themes.common;

import com.google.gson.annotations.SerializedName;

public enum ImageScaleType {
    @SerializedName("fitXY")
    FIT_XY,
    @SerializedName("fitStart")
    FIT_START,
    @SerializedName("fitCenter")
    FIT_CENTER,
    @SerializedName("fitEnd")
    FIT_END,
    @SerializedName("center")
    CENTER,
    @SerializedName("centerCrop")
    CENTER_CROP,
    @SerializedName("centerInside")
    CENTER_INSIDE
}
