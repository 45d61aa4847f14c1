package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import com.solrafen.snappii.config.controls.Image;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SImageValue;
import com.solrafen.snappii.values.SValue;

import java.util.Objects;

import timber.log.Timber;

public class SImageView extends ImageView implements SView, SCanBeCleared {

    protected String controlId;
    private String defaultImageUrl;
    private SImageValue value;
    /**
     * Last path passed to loadImage; it lets repeated calls with the same path skip the Glide
     * request.
     */
    private String path = null;

    public SImageView(Context context) {
        super(context);
    }

    public static SImageView createView(Context context, Image image) {
        SImageView imageView = new SImageView(context);
        imageView.setControlId(image.getControlId());
        imageView.setScaleType(image.getImageScaleType());
        imageView.setDefaultImageUrl(image.getImageUrl());

        return imageView;
    }

    public void setValue(SImageValue value) {
        this.value = value == null ? null : value.clone(getControlId());
        // A null or empty value falls back to the default image URL, so clearing shows the default
        // rather than nothing.
        String path = this.value == null || this.value.isEmpty() ? getDefaultImageUrl() : this.value.getPath();
        loadImage(path);

    }

    @Override
    public void setValue(@Nullable SValue value) {
        setValue((SImageValue) value);
    }

    public void loadImage(final String path) {
        // Objects.equals also matches two nulls, so a second null path does not clear again.
        if (Objects.equals(path, this.path)) {
            return;
        }
        this.path = path;
        if (path == null) {
            // A null path removes the current picture and cancels any pending Glide load for this
            // view.
            setImageDrawable(null);
            GlideApp.with(this).clear(this);
            return;
        }

        RequestBuilder<Drawable> request;

        // "drawable://<resource id>" points to a bundled drawable resource
        if (path.startsWith("drawable://")) {
            String uri = path.substring("drawable://".length());
            int drawableId;
            try {
                // A non-numeric id is logged and the previous picture stays on screen.
                drawableId = Integer.parseInt(uri);
            } catch (NumberFormatException e) {
                Timber.e(e);
                return;
            }
            request = GlideApp.with(this).load(drawableId);
        } else {
            request = GlideApp.with(this).load(path);
        }

        // waitForLayout postpones the load until the view has a size; clearOnDetach releases the
        // request when the view is detached.
        request.into(this).waitForLayout().clearOnDetach();
    }

    @Override
    public SImageValue getValue() {
        return value;
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean isVisible) {
        ViewUtils.setVisible(this, isVisible);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        // nothing
    }

    public String getDefaultImageUrl() {
        return defaultImageUrl;
    }

    public void setDefaultImageUrl(String defaultImageUrl) {
        this.defaultImageUrl = defaultImageUrl;
    }

    /**
     * getValue returns the stored object itself, so this marks that object empty in place and
     * reloads, which switches the display to the default image.
     */
    @Override
    public void clear() {
        SImageValue value = getValue();
        if (value != null) {
            value.setEmpty(true);
        }
        setValue(value);
    }
}
