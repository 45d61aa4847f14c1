package com.solrafen.snappii.config.controls;

import android.widget.ImageView;

import com.solrafen.snappii.interfaces.HasDefaultValue;

/**
 * A photo input: the user takes or picks a photo ("allowedImageSource"), optionally with memos;
 * "default" is the URL of its first image.
 */
public class PhotoInput extends BasePhotoInput implements HasDefaultValue, Scalable {

    private String defaultValue = "";
    private ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_XY;

    public PhotoInput() {
        super();
    }

    public PhotoInput(SnappiiButton control) {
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
