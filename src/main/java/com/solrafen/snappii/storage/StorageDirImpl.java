/*
 * Represents one directory and hands out `File` objects inside it without creating the files.
 * Cached-file methods name a file by hashing a URL with the `FilenameGenerator` and keeping the
 * URL's extension. The `newFile` policy then chooses between deleting an existing file, finding a
 * free numbered name, or reusing the name. The directory itself is created when the object is
 * constructed.
 */
package com.solrafen.snappii.storage;

import android.net.Uri;

import com.google.common.io.Files;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

class StorageDirImpl implements StorageDir {

    private final FilenameGenerator generator;
    private final File root;

    /**
     * The result of `mkdirs` is ignored, so a failure to create the directory shows up only later,
     * at file I/O time.
     */
    public StorageDirImpl(File root, FilenameGenerator generator) {
        this.root = root;
        this.generator = generator;
        root.mkdirs();
    }

    public static StorageDir create(File parent, String directoryName, FilenameGenerator generator) {
        return new StorageDirImpl(new File(parent, directoryName), generator);
    }

    @Override
    public File get() {
        return root;
    }

    /**
     * Uses policy 0 through `newFile`, so an earlier file for the same URL is deleted.
     */
    @Override
    public File newCachedFile(String url) {
        return newCachedFile(url, getFileExtension(url));
    }

    @Override
    public File newCachedFile(String url, int policy) {
        return newCachedFile(url, getFileExtension(url), policy);
    }

    /**
     * Returns null when the generator does. A blank extension leaves the hash without a dot.
     */
    @Override
    public File newCachedFile(String url, String fileExtension) {
        String fileName = generator.generate(url);
        if (fileName == null) {
            return null;
        }

        return newFile(StringUtils.isNotBlank(fileExtension)
                ? fileName + "." + fileExtension
                : fileName);
    }

    @Override
    public File newCachedFile(String url, String fileExtension, int policy) {
        String fileName = generator.generate(url);
        if (fileName == null) {
            return null;
        }

        return newFile(StringUtils.isNotBlank(fileExtension)
                ? fileName + "." + fileExtension
                : fileName, policy);
    }

    /**
     * Policy 0 also applies to every `newCachedFile` overload that takes no policy.
     */
    @Override
    public File newFile(String fileName) {
        return newFile(fileName, 0);
    }

    // policy 0 deletes an existing file, 1 picks a free numbered name, anything else reuses the name as is
    @Override
    public File newFile(String fileName, int policy) {
        File file;
        switch (policy) {
            case 0:
                file = new File(get(), fileName);
                if (file.exists()) {
                    file.delete();
                }
                break;
            case 1:
                file = getNearestAvailableFileWithName(fileName);
                break;
            default:
                file = new File(get(), fileName);
        }
        return file;
    }

    private String getFileExtension(String url) {
        String extensionString = url;
        if (url != null && url.startsWith("http")) {
            Uri documentUri = Uri.parse(url);
            extensionString = documentUri.getPath();
        }
        return FilenameUtils.getExtension(extensionString);
    }

    /**
     * Appends "(n)" before the extension, starting at 1. With scan.pdf and scan(1).pdf both
     * present, "scan.pdf" yields scan(2).pdf. With no extension, "log" becomes log(1).
     */
    private File getNearestAvailableFileWithName(String fileName) {
        String nameWithoutExtension = Files.getNameWithoutExtension(fileName);
        String fileExtension = Files.getFileExtension(fileName);

        int tryCount = 1;
        File file = new File(root, fileName);

        while (file.exists()) {
            String tryName = nameWithoutExtension + "(" + tryCount + ")"
                    + (StringUtils.isNotEmpty(fileExtension) ? "." + fileExtension : "");

            file = new File(root, tryName);
            tryCount++;
        }

        return file;
    }
}
