package com.solrafen.snappii.config;

/**
 * The kind of a file the app uploads; it decides the storage folder and name.
 */
public enum ContentType {
    IMAGE, PHOTO_SET, VIDEO, AUDIO, PDF_REPORT, UNKNOWN
}
