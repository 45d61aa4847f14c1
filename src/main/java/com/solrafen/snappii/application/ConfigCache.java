package com.solrafen.snappii.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrafen.snappii.application.configloader.ConfigVersion;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

import timber.log.Timber;

/**
 * The last loaded config text of an app (per cache key), with its version and force-update flag.
 */
public class ConfigCache {
    private final File configFile;
    private final SharedPreferences preferences;
    private final String versionKey;
    private final String forceUpdateKey;

    public ConfigCache(Context context, String key) {
        this.configFile = new File(new File(context.getFilesDir(), "config"), "config" + key + ".json");
        this.preferences = context.getSharedPreferences("config_cache", Context.MODE_PRIVATE);
        this.versionKey = "version" + key;
        this.forceUpdateKey = "forceUpdate" + key;
    }

    public synchronized void clear() {
        FileUtils.deleteQuietly(configFile);
        preferences.edit().remove(versionKey).remove(forceUpdateKey).apply();
    }

    public synchronized String getConfig() {
        if (!configFile.exists()) {
            return "";
        }
        try {
            return FileUtils.readFileToString(configFile, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Timber.e(e);
            return "";
        }
    }

    /**
     * @return the cached version, or null when nothing is cached or the cached config must be
     * updated from the server on every start
     */
    public synchronized ConfigVersion getVersion() {
        if (!configFile.exists() || preferences.getBoolean(forceUpdateKey, false)) {
            return null;
        }
        String version = preferences.getString(versionKey, null);
        return version == null ? null : new ConfigVersion(version);
    }

    public synchronized void store(String config, ConfigVersion version, boolean forceUpdate) {
        try {
            FileUtils.writeStringToFile(configFile, config, StandardCharsets.UTF_8);
            preferences.edit()
                    .putString(versionKey, version == null ? null : version.getVersion())
                    .putBoolean(forceUpdateKey, forceUpdate)
                    .apply();
        } catch (IOException e) {
            Timber.e(e);
        }
    }
}
