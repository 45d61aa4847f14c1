package com.solrafen.snappii.config.controls;

import android.widget.ImageView;

import com.solrafen.snappii.config.FieldId;

/**
 * A video input: records or picks a video into "mediaFieldId" and its thumbnail into
 * "thumbnailFieldId".
 */
public class VideoInput extends FormInput implements HasFieldId, Scalable {

    private FieldId fieldId = FieldId.EMPTY;
    private int maxDuration;
    private RecordQuality recordQuality = RecordQuality.MEDIUM;
    private String thumbnailFieldId = "_dontuse_";
    private ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_XY;

    public VideoInput() {
        super();
    }

    public VideoInput(SnappiiButton control) {
        super(control);
    }

    @Override
    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public RecordQuality getRecordQuality() {
        return recordQuality;
    }

    public void setRecordQuality(RecordQuality recordQuality) {
        this.recordQuality = recordQuality;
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
