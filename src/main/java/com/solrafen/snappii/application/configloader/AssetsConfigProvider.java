package com.solrafen.snappii.application.configloader;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * The config shipped with the app: assets/app_config.json.
 */
public class AssetsConfigProvider implements ConfigProvider {
    private static final String FILE_NAME = "app_config.json";

    private final Context context;
    private String config;

    public AssetsConfigProvider(Context context) {
        this.context = context;
    }

    @Override
    public synchronized String getConfig() throws Exception {
        if (config == null) {
            try (InputStream input = context.getAssets().open(FILE_NAME)) {
                config = IOUtils.toString(input, StandardCharsets.UTF_8);
            } catch (FileNotFoundException e) {
                config = "";
            }
        }
        return config;
    }

    @Override
    public ConfigVersion getVersion() throws Exception {
        String text = getConfig();
        if (text.isEmpty()) {
            return null;
        }
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        JsonElement version = root.get("appVersion");
        return version == null ? null : new ConfigVersion(version.getAsString());
    }
}
