package com.solrafen.snappii.config.controls;

import android.widget.ImageView;

/**
 * A control that shows an image with its own scale type.
 */
public interface Scalable {

    ImageView.ScaleType getImageScaleType();
}
