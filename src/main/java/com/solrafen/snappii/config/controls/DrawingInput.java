package com.solrafen.snappii.config.controls;

import android.widget.ImageView;

import com.solrafen.snappii.interfaces.HasDefaultValue;

/**
 * A drawing (signature) input; "default" is the URL of its first image.
 */
public class DrawingInput extends BasePhotoInput implements HasDefaultValue, Scalable {

    private String defaultValue = "";
    private ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_XY;

    public DrawingInput() {
        super();
    }

    public DrawingInput(SnappiiButton control) {
        super(control);
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public void setImageScaleType(ImageView.ScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }
}
