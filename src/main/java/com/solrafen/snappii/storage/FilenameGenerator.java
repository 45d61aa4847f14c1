package com.solrafen.snappii.storage;

/**
 * Makes a file name from a URL (or other key); null when it can't.
 */
public interface FilenameGenerator {

    String generate(String s);
}
