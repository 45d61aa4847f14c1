package com.solrafen.snappii.application;

import android.graphics.Typeface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

import timber.log.Timber;

/**
 * Downloaded font files, kept in the app's internal "fonts" folder.
 */
public class AndroidFontsDiskCache {
    private final File fontsDir;

    public AndroidFontsDiskCache(File internalDir) {
        this.fontsDir = new File(internalDir, "fonts");
    }

    private File getFile(String fontName) {
        return new File(fontsDir, fontName.replaceAll("[^A-Za-z0-9 _.-]", "_") + ".ttf");
    }

    public Typeface get(String fontName) {
        File file = getFile(fontName);
        if (!file.exists()) {
            return null;
        }
        try {
            return Typeface.createFromFile(file);
        } catch (RuntimeException e) {
            Timber.e(e, "Bad font file %s", file);
            return null;
        }
    }

    public void put(String fontName, InputStream data) throws IOException {
        FileUtils.copyInputStreamToFile(data, getFile(fontName));
    }
}
