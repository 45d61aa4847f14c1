package com.solrafen.snappii.config.themes;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.parsers.ColorParser;

/**
 * How text buttons look: colors, pressed color (-1: the default one), text padding and a rounded
 * border. The app's theme has one ("buttonTheme"); a control may have its own ("buttonTheme" in the
 * control), which starts from the app's.
 */
public class ButtonTheme extends ControlTheme {

    private int pressColor = -1;
    private double textPaddingHorizontal = 8;
    private double textPaddingVertical = 4;
    private int borderColor = 0xFF808080;
    private double borderWidth = 1;
    private double cornerRadius = 4;

    /**
     * The theme of a control's own "buttonTheme", null when it has none.
     */
    public static ButtonTheme parseFromJson(JsonObject controlJson, Config config) {
        JsonElement element = controlJson.get("buttonTheme");
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        ButtonTheme base = config.getAppTheme() != null ? config.getAppTheme().getButtonTheme() : null;
        return parse(element.getAsJsonObject(), base);
    }

    /**
     * Reads a button theme object, the keys it lacks taken from base.
     */
    static ButtonTheme parse(JsonObject json, ButtonTheme base) {
        ButtonTheme theme = new ButtonTheme();
        if (base != null) {
            theme.setBackgroundColor(base.getBackgroundColor());
            theme.setTextColor(base.getTextColor());
            theme.setTranslucent(base.isTranslucent());
            theme.pressColor = base.pressColor;
            theme.textPaddingHorizontal = base.textPaddingHorizontal;
            theme.textPaddingVertical = base.textPaddingVertical;
            theme.borderColor = base.borderColor;
            theme.borderWidth = base.borderWidth;
            theme.cornerRadius = base.cornerRadius;
        }
        if (json.has("backgroundColor")) {
            theme.setBackgroundColor(ColorParser.jsonToColor(json.getAsJsonObject("backgroundColor")));
        }
        if (json.has("textColor")) {
            theme.setTextColor(ColorParser.jsonToColor(json.getAsJsonObject("textColor")));
        }
        if (json.has("pressColor")) {
            theme.pressColor = ColorParser.jsonToColor(json.getAsJsonObject("pressColor"));
        }
        if (json.has("borderColor")) {
            theme.borderColor = ColorParser.jsonToColor(json.getAsJsonObject("borderColor"));
        }
        if (json.has("borderWidth")) {
            theme.borderWidth = json.get("borderWidth").getAsDouble();
        }
        if (json.has("cornerRadius")) {
            theme.cornerRadius = json.get("cornerRadius").getAsDouble();
        }
        if (json.has("textPaddingHorizontal")) {
            theme.textPaddingHorizontal = json.get("textPaddingHorizontal").getAsDouble();
        }
        if (json.has("textPaddingVertical")) {
            theme.textPaddingVertical = json.get("textPaddingVertical").getAsDouble();
        }
        if (json.has("transparentBackground")) {
            theme.setTranslucent(json.get("transparentBackground").getAsInt() == 1);
        }
        return theme;
    }

    public int getPressColor() {
        return pressColor;
    }

    public double getTextPaddingHorizontal() {
        return textPaddingHorizontal;
    }

    public double getTextPaddingVertical() {
        return textPaddingVertical;
    }

    /**
     * The button's background at this screen scale: its color (none when translucent) inside its
     * rounded border.
     */
    public Drawable getBackgroundDrawable(double scale) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(isTranslucent() ? 0 : getBackgroundColor());
        drawable.setCornerRadius((float) (cornerRadius * scale));
        if (borderWidth > 0) {
            drawable.setStroke(Math.max(1, (int) Math.round(borderWidth * scale)), borderColor);
        }
        return drawable;
    }
}
