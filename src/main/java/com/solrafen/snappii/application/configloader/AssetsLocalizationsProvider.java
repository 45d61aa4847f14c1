package com.solrafen.snappii.application.configloader;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrafen.snappii.application.LocalizationProvider;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * The texts shipped with the app: assets/localizations.json, one JSON object of key and text.
 */
public class AssetsLocalizationsProvider implements LocalizationProvider {
    private static final String FILE_NAME = "localizations.json";

    private final Context context;
    private volatile Map<String, String> strings = Collections.emptyMap();

    public AssetsLocalizationsProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getString(String key) {
        return strings.get(key);
    }

    @Override
    public void load() throws Exception {
        try (InputStream input = context.getAssets().open(FILE_NAME)) {
            Map<String, String> loaded = new Gson().fromJson(IOUtils.toString(input, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
            strings = loaded != null ? loaded : Collections.emptyMap();
        }
    }
}
