/*
 * Resolves shared public external directories for the app. Documents, music, DCIM and pictures
 * each get a subfolder named after the app label, while downloads is returned as the plain public
 * folder. It only builds `File` paths and creates nothing on disk.
 */
package com.solrafen.snappii.storage;

import android.os.Environment;

import java.io.File;

public class ExternalAndroidStorage {

    private final String appLabel;

    public ExternalAndroidStorage(StorageConfiguration configuration) {
        // The label is read once here, so later configuration changes have no effect on these
        // paths.
        this.appLabel = configuration.getAppLabel();
    }

    private File getDocumentsDir() {
        return getExternalPublicDirectory(Environment.DIRECTORY_DOCUMENTS);
    }

    private static File getExternalPublicDirectory(String directory) {
        return Environment.getExternalStoragePublicDirectory(directory);
    }

    public File documents() {
        return new File(getDocumentsDir(), appLabel);
    }

    public File downloads() {
        return getExternalPublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public File media() {
        return new File(getExternalPublicDirectory(Environment.DIRECTORY_MUSIC), appLabel);
    }

    public File photos() {
        return new File(getExternalPublicDirectory(Environment.DIRECTORY_DCIM), appLabel);
    }

    public File pictures() {
        return new File(getExternalPublicDirectory(Environment.DIRECTORY_PICTURES), appLabel);
    }

}
