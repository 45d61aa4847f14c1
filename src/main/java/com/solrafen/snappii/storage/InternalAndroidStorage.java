/*
 * Picks three app-private base directories once, at construction. It prefers external storage when
 * it is mounted and falls back to internal directories otherwise. Later mount changes are not
 * reflected, because the results are cached in fields.
 */
package com.solrafen.snappii.storage;

import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;

public class InternalAndroidStorage {

    private StorageConfiguration configuration;

    private File rootDir;
    private File internalDir;
    private File cacheDir;

    public InternalAndroidStorage(StorageConfiguration configuration) {
        this.configuration = configuration;
        this.rootDir = getRootDir();
        this.internalDir = getInternalDir();
        this.cacheDir = getExternalPrivateCacheDir();
    }

    private static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The first entry of `getExternalCacheDirs` is the primary volume. A null array, an empty
     * array or a null first entry all fall back to the internal cache directory.
     */
    private File getExternalPrivateCacheDir() {
        File privateCacheDir = null;
        if (isExternalStorageWritable()) {
            File[] cacheDirs = ContextCompat.getExternalCacheDirs(configuration.getApplicationContext());
            if (cacheDirs != null && cacheDirs.length > 0) {
                privateCacheDir = cacheDirs[0];
            }
        }
        return privateCacheDir == null
                ? configuration.getApplicationContext().getCacheDir()
                : privateCacheDir;
    }

    private File getInternalDir() {
        return configuration.getApplicationContext().getFilesDir();
    }

    /**
     * On the external path the root gets a package-name subfolder. On the fallback path it is
     * `getFilesDir()` itself, so `root()` and `internal()` then return the same directory.
     */
    private File getRootDir() {
        File rootDir = null;
        if (isExternalStorageWritable()) {
            File publicDir = configuration.getApplicationContext().getExternalFilesDir(null);
            if (publicDir != null) {
                rootDir = new File(publicDir, configuration.getApplicationContext().getPackageName());
            }
        }
        return rootDir == null ? configuration.getApplicationContext().getFilesDir() : rootDir;
    }

    public File cache() {
        return cacheDir;
    }

    public File internal() {
        return internalDir;
    }

    public File root() {
        return rootDir;
    }

}
