package com.solrafen.snappii.config.controls;

import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads a control's image scale type ("imageScaleType": fitXY, fitStart, fitCenter, fitEnd, center,
 * centerCrop or centerInside); FIT_XY when absent or unknown.
 */
public abstract class ImageScaleType {

    public static ImageView.ScaleType parseFromJson(JsonObject json) {
        JsonElement element = json.get("imageScaleType");
        return fromString(element != null && !element.isJsonNull() ? element.getAsString() : null);
    }

    public static ImageView.ScaleType fromString(String value) {
        if (value == null) {
            return ImageView.ScaleType.FIT_XY;
        }
        switch (value) {
            case "fitStart":
                return ImageView.ScaleType.FIT_START;
            case "fitCenter":
                return ImageView.ScaleType.FIT_CENTER;
            case "fitEnd":
                return ImageView.ScaleType.FIT_END;
            case "center":
                return ImageView.ScaleType.CENTER;
            case "centerCrop":
                return ImageView.ScaleType.CENTER_CROP;
            case "centerInside":
                return ImageView.ScaleType.CENTER_INSIDE;
            default:
                return ImageView.ScaleType.FIT_XY;
        }
    }
}
