package com.solrafen.snappii.values;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * The photos of a multiple-photo input. A photo-set field of a data source keeps them as the JSON
 * array of PhotoItem ([{"url": ..., "thumbnail": ...}]), which is also this value's text.
 */
public class SPhotoSetValue extends SDataSetValue<SPhotoSetValue.PhotoItem> {
    private static final long serialVersionUID = 1L;

    public SPhotoSetValue() {
    }

    public SPhotoSetValue(String controlId) {
        super(controlId);
    }

    public void addAll(List<SImageValue> images) {
        for (SImageValue image : images) {
            if (image.getPath() != null && !image.getPath().isEmpty()) {
                PhotoItem item = new PhotoItem();
                item.setUrl(image.getPath());
                item.updateUrlPath();
                data.add(item);
            }
        }
    }

    @Override
    public SPhotoSetValue clone(String controlId) {
        return (SPhotoSetValue) super.clone(controlId);
    }

    @Override
    public String getTextValue() {
        return data.isEmpty() ? "" : new Gson().toJson(data);
    }

    public static class PhotoItem implements Serializable {
        private static final long serialVersionUID = 1L;

        private String url;
        private String thumbnail;

        public String getThumbnail() {
            return thumbnail;
        }

        public String getUrl() {
            return url;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * A photo without its own thumbnail is shown from its full image.
         */
        public void updateUrlPath() {
            if (thumbnail == null || thumbnail.isEmpty()) {
                thumbnail = url;
            }
        }
    }
}
