package com.solrafen.snappii.config.controls;

import android.widget.ImageView;

/**
 * A video input: records or picks a video into "mediaFieldId" and its thumbnail into
 * "thumbnailFieldId".
 */
public class VideoInput extends AudioInput implements Scalable {

    private String thumbnailFieldId = "_dontuse_";
    private ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_XY;

    public VideoInput() {
        super();
    }

    public VideoInput(SnappiiButton control) {
        super(control);
    }

    public String getThumbnailFieldId() {
        return thumbnailFieldId;
    }

    public void setThumbnailFieldId(String thumbnailFieldId) {
        this.thumbnailFieldId = thumbnailFieldId;
    }

    @Override
    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public void setImageScaleType(ImageView.ScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }

    /**
     * The id of the data-source field of the video itself.
     */
    public String getMediaFieldId() {
        return getFieldId().getId();
    }
}
