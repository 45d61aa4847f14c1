/*
 * Lazily creates one shared provider through double-checked locking. `init` builds an
 * `ExternalAppStorage` from a configuration and replaces any earlier one on each call.
 */
package com.solrafen.snappii.storage;

public class ExternalStorageProvider {

    /**
     * `volatile` lets threads that skip the lock see a fully constructed instance.
     */
    private static volatile ExternalStorageProvider instance;

    private ExternalStorageProvider() {
    }

    public static ExternalStorageProvider getInstance() {
        if (instance == null) {
            synchronized (ExternalStorageProvider.class) {
                if (instance == null) {
                    instance = new ExternalStorageProvider();
                }
            }
        }
        return instance;
    }

    private ExternalAppStorage EXTERNAL_STORAGE = null;

    public synchronized void init(StorageConfiguration configuration) {
        ExternalAndroidStorage androidStorage = new ExternalAndroidStorage(configuration);
        EXTERNAL_STORAGE = new ExternalAppStorage(androidStorage, configuration.getAppKey(), configuration.getFilenameGenerator());
    }

}
