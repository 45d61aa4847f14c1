/*
 * Builds the app's private directory tree from `InternalAndroidStorage`. Root and cache sit under
 * an `appKey` subfolder when the key is non-empty. Config and update go directly under the
 * internal files directory, fonts and HTML bundles under the cache, and codes, thumbnails,
 * reports, pictures, photos and media under the root. Every directory is created on disk during
 * construction, because `StorageDirImpl` calls `mkdirs`.
 */
package com.solrafen.snappii.storage;

import java.io.File;

public class InternalAppStorage implements AppStorage {

    private StorageDir root;
    private StorageDir cache;
    private StorageDir config;
    private StorageDir update;
    private StorageDir fonts;
    private StorageDir htmlBundles;
    private StorageDir codes;
    private StorageDir thumbnails;
    private StorageDir reports;
    private StorageDir pictures;
    private StorageDir photos;
    private StorageDir media;

    /**
     * `root` and `cache` must be assigned first, because the later entries read `root.get()` and
     * `cache.get()`. Reordering would throw `NullPointerException`.
     */
    InternalAppStorage(InternalAndroidStorage androidStorage, String appKey, FilenameGenerator generator) {
        this.root = createStorageDir(androidStorage.root(), appKey, generator);
        this.cache = createStorageDir(androidStorage.cache(), appKey, generator);
        this.config = createStorageDir(androidStorage.internal(), "config", generator);
        this.update = createStorageDir(androidStorage.internal(), "update", generator);
        this.fonts = createStorageDir(cache.get(), "fonts", generator);
        this.htmlBundles = createStorageDir(cache.get(), "htmlBundles", generator);
        this.codes = createStorageDir(root.get(), "codes", generator);
        this.thumbnails = createStorageDir(root.get(), "thumbnails", generator);
        this.reports = createStorageDir(root.get(), "reports", generator);
        this.pictures = createStorageDir(root.get(), "pictures", generator);
        this.photos = createStorageDir(root.get(), "photos", generator);
        this.media = createStorageDir(root.get(), "media", generator);
    }

    /**
     * An empty name means no extra subfolder, and a null `appKey` makes `isEmpty` throw.
     */
    private StorageDir createStorageDir(File dir, String directoryName, FilenameGenerator generator) {
        return directoryName.isEmpty()
                ? new StorageDirImpl(dir, generator)
                : StorageDirImpl.create(dir, directoryName, generator);
    }

    @Override
    public StorageDir codes() {
        return codes;
    }

    /**
     * Downloads are served from the cache directory, so they share its location.
     */
    @Override
    public StorageDir downloads() {
        return cache;
    }

    @Override
    public StorageDir media() {
        return media;
    }

    @Override
    public StorageDir photos() {
        return photos;
    }

    @Override
    public StorageDir pictures() {
        return pictures;
    }

    @Override
    public StorageDir reports() {
        return reports;
    }

    @Override
    public StorageDir root() {
        return root;
    }

    @Override
    public StorageDir thumbnails() {
        return thumbnails;
    }

}
