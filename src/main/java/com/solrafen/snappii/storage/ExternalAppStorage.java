/*
 * Wraps the public directories from `ExternalAndroidStorage` as `StorageDir` objects, each nested
 * under an `appKey` subfolder when the key is non-empty. `codes`, `root` and `thumbnails` throw
 * `UnsupportedOperationException`, so callers must use only the five supported locations.
 */
package com.solrafen.snappii.storage;

import java.io.File;

public class ExternalAppStorage implements AppStorage {

    private StorageDir reports;
    private StorageDir pictures;
    private StorageDir photos;
    private StorageDir downloads;
    private StorageDir media;

    /**
     * `StorageDirImpl` calls `mkdirs` in its constructor, so all five directories are created
     * eagerly here.
     */
    ExternalAppStorage(ExternalAndroidStorage androidStorage, String appKey, FilenameGenerator generator) {
        this.reports = createStorageDir(androidStorage.documents(), appKey, generator);
        this.pictures = createStorageDir(androidStorage.pictures(), appKey, generator);
        this.photos = createStorageDir(androidStorage.photos(), appKey, generator);
        this.downloads = createStorageDir(androidStorage.downloads(), appKey, generator);
        this.media = createStorageDir(androidStorage.media(), appKey, generator);
    }

    /**
     * An empty name uses `dir` itself, so appKey "" gives `Pictures/<label>` and "DEFAULT" gives
     * `Pictures/<label>/DEFAULT`. A null name throws `NullPointerException` from `isEmpty`.
     */
    private StorageDir createStorageDir(File dir, String directoryName, FilenameGenerator generator) {
        return directoryName.isEmpty()
                ? new StorageDirImpl(dir, generator)
                : StorageDirImpl.create(dir, directoryName, generator);
    }

    @Override
    public StorageDir codes() {
        throw new UnsupportedOperationException("External storage does not support operation codes()");
    }

    @Override
    public StorageDir downloads() {
        return downloads;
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
        throw new UnsupportedOperationException("External storage does not support operation root()");
    }

    @Override
    public StorageDir thumbnails() {
        throw new UnsupportedOperationException("External storage does not support operation thumbnails()");
    }

}
