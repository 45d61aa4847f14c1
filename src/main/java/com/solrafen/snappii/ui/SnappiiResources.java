package com.solrafen.snappii.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.solrafen.snappii.config.CanvasSettings;
import com.solrafen.snappii.config.controls.SnappiiFrame;

/**
 * Scales the config's canvas (its width in points) to the screen's width in pixels: frames and
 * font sizes of the controls are multiplied by the scale.
 */
public class SnappiiResources {
    private final CanvasSettings canvasSettings;
    private float scale;
    private int orientation;
    private boolean orientationChanged;

    public SnappiiResources(CanvasSettings canvasSettings, Resources resources) {
        this.canvasSettings = canvasSettings;
        this.orientation = resources.getConfiguration().orientation;
        this.scale = computeScale(resources.getDisplayMetrics());
    }

    private float computeScale(DisplayMetrics metrics) {
        if (canvasSettings == null || canvasSettings.getWidth() <= 0) {
            return metrics.density;
        }
        return (float) (metrics.widthPixels / canvasSettings.getWidth());
    }

    public float getFontSize(float currentSize) {
        return currentSize * scale;
    }

    public float getScale() {
        return scale;
    }

    public SnappiiFrame getSnappiiFrame(SnappiiFrame frame) {
        return new SnappiiFrame(frame.getTop() * scale, frame.getLeft() * scale,
                frame.getWidth() * scale, frame.getHeight() * scale);
    }

    public boolean isOrientationChanged() {
        return orientationChanged;
    }

    public void updateConfiguration(Configuration newConfig, DisplayMetrics displayMetrics) {
        orientationChanged = newConfig.orientation != orientation;
        orientation = newConfig.orientation;
        scale = computeScale(displayMetrics);
    }
}
