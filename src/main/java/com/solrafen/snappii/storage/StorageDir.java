package com.solrafen.snappii.storage;

import java.io.File;

/**
 * A directory that names new files: plainly, or from a URL through the FilenameGenerator.
 * policy: 0 replaces an existing file, 1 picks a free numbered name, other values reuse the name.
 */
public interface StorageDir {

    File get();

    File newCachedFile(String url);

    File newCachedFile(String url, int policy);

    File newCachedFile(String url, String fileExtension);

    File newCachedFile(String url, String fileExtension, int policy);

    File newFile(String fileName);

    File newFile(String fileName, int policy);
}
