package com.solrafen.snappii.application;

import android.graphics.Typeface;
import android.util.LruCache;

/**
 * The fonts in use, by name.
 */
public class LruFontMemCache {
    private final LruCache<String, Typeface> cache = new LruCache<>(32);

    public Typeface get(String fontName) {
        return cache.get(fontName);
    }

    public void put(String fontName, Typeface typeface) {
        cache.put(fontName, typeface);
    }
}
