package com.solrafen.snappii.application.configloader;

/**
 * A source of the app's config text (assets, the local cache, the server).
 */
public interface ConfigProvider {
    /**
     * @return the config text, or an empty string when this source has none
     */
    String getConfig() throws Exception;

    /**
     * @return the version of the config this source would give, or null when unknown
     */
    ConfigVersion getVersion() throws Exception;
}
