package com.solrafen.snappii.utils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public class DirUtils {

    /**
     * Deletes what the directory holds, keeping the directory.
     */
    public static void clearDirectory(File dir) throws IOException {
        FileUtils.cleanDirectory(dir);
    }

    public static void copyDirectoryOneLocationToAnotherLocation(File source, File destination) throws IOException {
        FileUtils.copyDirectory(source, destination);
    }

    public static void createDirectory(File dir) throws IOException {
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Can't create directory " + dir);
        }
    }
}
