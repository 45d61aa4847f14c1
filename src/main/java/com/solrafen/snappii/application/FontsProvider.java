package com.solrafen.snappii.application;

import android.graphics.Typeface;

/**
 * The custom fonts that the config names (Config.getFonts()).
 */
public interface FontsProvider {
    /**
     * Loads the fonts the config names; called by the app loader on its worker thread.
     */
    void loadFonts(Iterable<String> fontNames);

    /**
     * @return the font, or null when it can't be had
     */
    Typeface getFont(String fontName);
}
