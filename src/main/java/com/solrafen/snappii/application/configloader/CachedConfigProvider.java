package com.solrafen.snappii.application.configloader;

import com.solrafen.snappii.application.ConfigCache;

/**
 * The config loaded last time, from the local cache.
 */
public class CachedConfigProvider implements ConfigProvider {
    private final ConfigCache configCache;

    public CachedConfigProvider(ConfigCache configCache) {
        this.configCache = configCache;
    }

    @Override
    public String getConfig() {
        return configCache.getConfig();
    }

    @Override
    public ConfigVersion getVersion() {
        return configCache.getVersion();
    }
}
