package com.solrafen.snappii.storage;

/**
 * The app's directories, one StorageDir each.
 */
public interface AppStorage {

    StorageDir codes();

    StorageDir downloads();

    StorageDir media();

    StorageDir photos();

    StorageDir pictures();

    StorageDir reports();

    StorageDir root();

    StorageDir thumbnails();
}
