package com.solrafen.snappii.ui;

import com.solrafen.snappii.config.controls.SnappiiFrame;

/**
 * A screen that shows the config's controls scaled from the config canvas to its own size.
 */
public interface SnappiiContext {
    float getFontSize(float currentSize);

    SnappiiFrame getSnappiiFrame(SnappiiFrame currentFrame);

    SnappiiResources getSnappiiResources();

    boolean isOrientationChanged();
}
