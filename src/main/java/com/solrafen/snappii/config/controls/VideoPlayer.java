package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

/**
 * Plays a video ("mediaUrl" or the field "mediaFieldId") with its thumbnail ("thumbnailUrl",
 * "thumbnailFieldId").
 */
public class VideoPlayer extends SnappiiButton implements HasFieldId {

    private String mediaFieldId = "";
    private String mediaUrl = "";
    private String thumbnailFieldId = "";
    private String thumbnailUrl = "";

    public VideoPlayer(Control control) {
        super(control);
    }

    public String getMediaFieldId() {
        return mediaFieldId;
    }

    public void setMediaFieldId(String mediaFieldId) {
        this.mediaFieldId = mediaFieldId;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getThumbnailFieldId() {
        return thumbnailFieldId;
    }

    public void setThumbnailFieldId(String thumbnailFieldId) {
        this.thumbnailFieldId = thumbnailFieldId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public FieldId getFieldId() {
        return FieldId.fromString(mediaFieldId);
    }
}
