package com.solrafen.snappii.imageloader;

/**
 * A photo to load: its url, and the url of a smaller copy shown while it loads (null when there is none).
 */
public class Photo {
    private final String url;
    private final String thumbnailUrl;

    public Photo(String url, String thumbnailUrl) {
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
