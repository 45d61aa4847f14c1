package com.solrafen.snappii.application;

/**
 * The app's localized texts, read through Utils.getLocalString(key).
 */
public interface LocalizationProvider {
    /**
     * Loads the texts; called by the app loader on its worker thread.
     */
    void load() throws Exception;

    /**
     * @return the text of the key, or null when the key has none
     */
    String getString(String key);
}
