package com.solrafen.snappii.config.themes;

import com.google.gson.annotations.SerializedName;
import com.solrafen.snappii.config.themes.common.Color;

/**
 * The text style of an advanced label ("textLabelTheme"), read by Gson.
 */
public class TextLabelTheme {

    @SerializedName("fontName")
    private String fontName = "Verdana";
    @SerializedName("fontSize")
    private double fontSize = 13;
    @SerializedName("textColor")
    private Color textColor = new Color(0xFF000000);
    @SerializedName("bold")
    private boolean bold;
    @SerializedName("italic")
    private boolean italic;
    @SerializedName("underline")
    private boolean underline;

    public String getFontName() {
        return fontName;
    }

    public double getFontSize() {
        return fontSize;
    }

    public Color getTextColor() {
        return textColor;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isUnderline() {
        return underline;
    }
}
