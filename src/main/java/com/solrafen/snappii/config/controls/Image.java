package com.solrafen.snappii.config.controls;

import android.widget.ImageView;

import com.solrafen.snappii.config.FieldId;

/**
 * An image ("url", or the image of the field "imageFieldId" of the shown item).
 */
public class Image extends SnappiiButton implements HasFieldId, Scalable {

    private FieldId imageFieldId = FieldId.EMPTY;
    private boolean keepOriginalRatio;
    private ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_XY;

    public Image(Control control) {
        super(control);
    }

    public FieldId getImageFieldId() {
        return imageFieldId;
    }

    public void setImageFieldId(FieldId imageFieldId) {
        this.imageFieldId = imageFieldId;
    }

    public void setKeepOriginalRatio(boolean keepOriginalRatio) {
        this.keepOriginalRatio = keepOriginalRatio;
    }

    /**
     * An image that keeps its ratio ("keepImageRatio") is fitted, not stretched.
     */
    @Override
    public ImageView.ScaleType getImageScaleType() {
        return keepOriginalRatio && imageScaleType == ImageView.ScaleType.FIT_XY ? ImageView.ScaleType.FIT_CENTER : imageScaleType;
    }

    public void setImageScaleType(ImageView.ScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }

    @Override
    public FieldId getFieldId() {
        return imageFieldId;
    }
}
