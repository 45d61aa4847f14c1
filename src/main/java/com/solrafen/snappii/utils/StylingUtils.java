package com.solrafen.snappii.utils;

import android.graphics.Typeface;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.FontsProvider;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.config.themes.AppTheme;

import java.util.Locale;

public class StylingUtils {

    /**
     * The theme's global font, else the system font.
     */
    public static Typeface getAppTypeFace() {
        AppTheme theme = SnappiiApplication.getAppTheme();
        Typeface typeface = theme != null ? findFont(theme.getGlobalFont()) : null;
        return typeface != null ? typeface : Typeface.DEFAULT;
    }

    /**
     * Bold, Italic or BoldItalic (any case, with or without space) -> Typeface style; else normal.
     */
    public static int getStyleByName(String style) {
        if (style == null) {
            return Typeface.NORMAL;
        }
        String name = style.replaceAll("[\\s_-]", "").toLowerCase(Locale.US);
        boolean bold = name.contains("bold");
        boolean italic = name.contains("italic") || name.contains("oblique");
        if (bold && italic) {
            return Typeface.BOLD_ITALIC;
        }
        return bold ? Typeface.BOLD : italic ? Typeface.ITALIC : Typeface.NORMAL;
    }

    /**
     * The first of the named fonts that can be had (the app's fonts, then the system's), else the
     * app's font.
     */
    public static Typeface getTypeFaceOneOf(String... fontNames) {
        if (fontNames != null) {
            for (String name : fontNames) {
                Typeface typeface = findFont(name);
                if (typeface != null) {
                    return typeface;
                }
            }
        }
        return getAppTypeFace();
    }

    private static Typeface findFont(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        SnappiiApplication application = SnappiiApplication.getInstance();
        SnappiiAppModule module = application != null ? application.getAppModule() : null;
        FontsProvider provider = module != null ? module.getFontsProvider() : null;
        Typeface typeface = provider != null ? provider.getFont(name) : null;
        if (typeface == null) {
            Typeface system = Typeface.create(name, Typeface.NORMAL);
            typeface = system != null && !system.equals(Typeface.DEFAULT) ? system : null;
        }
        return typeface;
    }
}
