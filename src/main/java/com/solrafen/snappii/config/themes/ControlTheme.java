package com.solrafen.snappii.config.themes;

/**
 * Background and text colors of a control; a translucent control shows what lies behind it.
 */
public class ControlTheme {

    private int backgroundColor = 0xFFFFFFFF;
    private int textColor = 0xFF000000;
    private boolean translucent;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public boolean isTranslucent() {
        return translucent;
    }

    public void setTranslucent(boolean translucent) {
        this.translucent = translucent;
    }
}
