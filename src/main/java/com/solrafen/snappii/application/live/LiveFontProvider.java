package com.solrafen.snappii.application.live;

import android.content.Context;
import android.graphics.Typeface;

import com.solrafen.snappii.application.AndroidFontsDiskCache;
import com.solrafen.snappii.application.FontsProvider;
import com.solrafen.snappii.application.LruFontMemCache;
import com.solrafen.snappii.application.NetworkFontProvider;

import org.apache.commons.lang3.StringUtils;

/**
 * Fonts of a live app: those shipped in the app's assets (fonts/NAME.ttf) first, then those of
 * the config's fonts URL.
 */
public class LiveFontProvider implements FontsProvider {
    private final Context context;
    private final LruFontMemCache memCache;
    private final NetworkFontProvider networkProvider;

    public LiveFontProvider(Context context, LruFontMemCache memCache, AndroidFontsDiskCache diskCache, NetworkFontProvider networkProvider) {
        this.context = context;
        this.memCache = memCache;
        this.networkProvider = networkProvider;
    }

    @Override
    public Typeface getFont(String fontName) {
        if (StringUtils.isBlank(fontName)) {
            return null;
        }
        Typeface typeface = memCache.get(fontName);
        if (typeface != null) {
            return typeface;
        }
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
            memCache.put(fontName, typeface);
            return typeface;
        } catch (RuntimeException e) {
            return networkProvider.getFont(fontName);
        }
    }

    @Override
    public void loadFonts(Iterable<String> fontNames) {
        for (String fontName : fontNames) {
            getFont(fontName);
        }
    }
}
