package com.solrafen.snappii.application;

import android.graphics.Typeface;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Fonts from the config's fontsUrl (the font file is fontsUrl + name + ".ttf"), cached in memory
 * and on disk.
 */
public class NetworkFontProvider implements FontsProvider {
    private final LruFontMemCache memCache;
    private final AndroidFontsDiskCache diskCache;
    private final String fontsUrl;

    public NetworkFontProvider(LruFontMemCache memCache, AndroidFontsDiskCache diskCache, String fontsUrl) {
        this.memCache = memCache;
        this.diskCache = diskCache;
        this.fontsUrl = fontsUrl;
    }

    @Override
    public Typeface getFont(String fontName) {
        if (StringUtils.isBlank(fontName)) {
            return null;
        }
        Typeface typeface = memCache.get(fontName);
        if (typeface == null) {
            typeface = diskCache.get(fontName);
        }
        if (typeface == null && StringUtils.isNotBlank(fontsUrl)) {
            try {
                String url = StringUtils.appendIfMissing(fontsUrl, "/") + URLEncoder.encode(fontName, "UTF-8").replace("+", "%20") + ".ttf";
                try (InputStream input = new URL(url).openStream()) {
                    diskCache.put(fontName, input);
                }
                typeface = diskCache.get(fontName);
            } catch (Exception e) {
                Timber.e(e, "Can not load font %s", fontName);
            }
        }
        if (typeface != null) {
            memCache.put(fontName, typeface);
        }
        return typeface;
    }

    @Override
    public void loadFonts(Iterable<String> fontNames) {
        for (String fontName : fontNames) {
            getFont(fontName);
        }
    }
}
