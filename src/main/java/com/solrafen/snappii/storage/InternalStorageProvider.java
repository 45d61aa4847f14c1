/*
 * Lazily creates one shared provider through double-checked locking. `init` must run before
 * `getAppStorage`, and each `init` call replaces the stored `InternalAppStorage`.
 */
package com.solrafen.snappii.storage;

public class InternalStorageProvider {

    private static volatile InternalStorageProvider instance;

    private InternalStorageProvider() {
    }

    public static InternalStorageProvider getInstance() {
        if (instance == null) {
            synchronized (InternalStorageProvider.class) {
                if (instance == null) {
                    instance = new InternalStorageProvider();
                }
            }
        }
        return instance;
    }

    private InternalAppStorage INTERNAL_STORAGE = null;

    public AppStorage getAppStorage() {
        // The field is read once into a local, so the null check and the return use the same
        // value.
        InternalAppStorage storage = INTERNAL_STORAGE;
        if (storage == null) {
            throw new IllegalStateException(
                    "InternalStorageProvider is not initialized. Call init first"
            );
        }

        return storage;
    }

    /**
     * Constructing the storage creates every directory on disk, so this does file-system work
     * while holding the lock.
     */
    public synchronized void init(StorageConfiguration configuration) {
        InternalAndroidStorage androidStorage = new InternalAndroidStorage(configuration);
        INTERNAL_STORAGE = new InternalAppStorage(androidStorage, configuration.getAppKey(), configuration.getFilenameGenerator());
    }

}
