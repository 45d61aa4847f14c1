package com.solrafen.snappii.ui.view.MultiplePhotoInput;

/**
 * A photo as the photo list shows it: its picture (local path or URL) and the thumbnail to show.
 */
public class PhotoSetViewItem {
    private final String url;
    private final String thumbnail;

    public PhotoSetViewItem(String url, String thumbnail) {
        this.url = url;
        this.thumbnail = thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail != null && !thumbnail.isEmpty() ? thumbnail : url;
    }
}
