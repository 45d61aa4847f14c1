/*
 * Immutable settings for the storage classes, produced only through `Builder`. The app key
 * defaults to "DEFAULT". The app label is looked up from the package manager when `build` runs,
 * and a missing filename generator becomes an `Md5FilenameGenerator`. `ExternalAndroidStorage`
 * uses the label as a folder name, and both app-storage classes use the key as a subfolder.
 */
package com.solrafen.snappii.storage;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class StorageConfiguration {

    private final String appKey;
    private final String appLabel;
    private final Context applicationContext;
    private final FilenameGenerator filenameGenerator;

    /**
     * Runs after `initEmptyFields`, so `filenameGenerator` is never null here.
     */
    private StorageConfiguration(Builder builder) {
        this.appKey = builder.getAppKey();
        this.appLabel = builder.getApplicationLabel();
        this.filenameGenerator = builder.getFilenameGenerator();
        this.applicationContext = builder.getApplicationContext();
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public FilenameGenerator getFilenameGenerator() {
        return filenameGenerator;
    }

    public static class Builder {

        private Context applicationContext;
        private FilenameGenerator filenameGenerator;

        private String appKey = "DEFAULT";

        public Builder(Context applicationContext) {
            this.applicationContext = applicationContext;
        }

        public StorageConfiguration build() {
            initEmptyFields();
            return new StorageConfiguration(this);
        }

        public String getAppKey() {
            return appKey;
        }

        /**
         * Falls back to "(unknown)" when `ApplicationInfo` is null, and that text then becomes a
         * folder name.
         */
        private String getApplicationLabel() {
            ApplicationInfo applicationInfo = applicationContext.getApplicationInfo();
            return applicationInfo != null
                    ? String.valueOf(applicationContext.getPackageManager().getApplicationLabel(applicationInfo))
                    : "(unknown)";
        }

        public Context getApplicationContext() {
            return applicationContext;
        }

        public FilenameGenerator getFilenameGenerator() {
            return filenameGenerator;
        }

        /**
         * The builder has no generator setter, so this always installs the MD5 generator.
         */
        private void initEmptyFields() {
            if (filenameGenerator == null) {
                filenameGenerator = new Md5FilenameGenerator();
            }
        }

        /**
         * An empty key means no per-key subfolder. A null key is accepted here but throws later,
         * when the storage classes call `isEmpty`.
         */
        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

    }

}
