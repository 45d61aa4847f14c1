package com.solrafen.snappii.application;

import java.util.Collections;
import java.util.Map;

import timber.log.Timber;

/**
 * The server's texts of the app, kept in a local cache. A production app uses the cached texts
 * when it has them; otherwise (and always when forceUpdate is set, as for a development branch)
 * the server is asked first and the cache is the fallback.
 */
public class CachedServerLocalizationProvider implements LocalizationProvider {
    private final SnappiiAppModule appModule;
    private final SettingsLocalizationsCache cache;
    private final boolean forceUpdate;
    private volatile Map<String, String> strings = Collections.emptyMap();

    public CachedServerLocalizationProvider(SnappiiAppModule appModule, SettingsLocalizationsCache cache) {
        this(appModule, cache, false);
    }

    public CachedServerLocalizationProvider(SnappiiAppModule appModule, SettingsLocalizationsCache cache, boolean forceUpdate) {
        this.appModule = appModule;
        this.cache = cache;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public String getString(String key) {
        return strings.get(key);
    }

    @Override
    public void load() throws Exception {
        Map<String, String> cached = cache.load();
        if (!forceUpdate && !cached.isEmpty()) {
            strings = cached;
            return;
        }
        try {
            Map<String, String> loaded = appModule.getRequestor().getLocalizableStrings(appModule.getAppId(), null);
            if (loaded != null) {
                cache.store(loaded);
                strings = loaded;
                return;
            }
        } catch (Exception e) {
            Timber.e(e, "Can not load localizations, the cached ones are used");
        }
        strings = cached;
    }
}
