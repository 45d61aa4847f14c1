/*
 * Converts JSON colors, which have a fractional alpha and integer red, green and blue, into packed
 * ARGB ints. Both methods scale alpha by 255 and drop the fraction.
 */
package com.solrafen.snappii.config.parsers;

import android.graphics.Color;

import com.google.gson.JsonObject;

public abstract class ColorParser {

    public static int jsonToColor(JsonObject jsonObject) {
        double alpha = jsonObject.get("alpha").getAsDouble();
        int r = jsonObject.get("red").getAsInt();
        int g = jsonObject.get("green").getAsInt();
        int b = jsonObject.get("blue").getAsInt();
        return Color.argb((int) (alpha * 255), r, g, b);
    }

    public static int jsonToIntColor(JsonObject jsonObject) {
        double alpha = jsonObject.get("alpha").getAsDouble();
        alpha = Math.floor(alpha * 255);
        int a = (int) alpha;
        int r = jsonObject.get("red").getAsInt();
        int g = jsonObject.get("green").getAsInt();
        int b = jsonObject.get("blue").getAsInt();
        // Channels are OR-ed without masking, so each must lie in 0–255. For example, alpha 0.5, r
        // 255, g 0, b 0 gives 0x7FFF0000.
        return a << 24 | r << 16 | g << 8 | b;
    }
}
