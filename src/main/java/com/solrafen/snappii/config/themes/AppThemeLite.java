package com.solrafen.snappii.config.themes;

/**
 * The app's main colors: the background and the text on it.
 */
public class AppThemeLite {

    protected int backgroundColor = 0xFFFFFFFF;
    protected int foregroundColor = 0xFF000000;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }
}
