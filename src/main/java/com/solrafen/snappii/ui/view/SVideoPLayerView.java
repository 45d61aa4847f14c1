package com.solrafen.snappii.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.solrafen.snappii.config.controls.VideoPlayer;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SVideoValue;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Shows a video's thumbnail with a play sign; a click plays the video in the device's player.
 */
public class SVideoPLayerView extends FrameLayout implements SView, View.OnClickListener {
    private final ImageView thumbnailView;
    private String controlId;
    private SVideoValue value;

    public SVideoPLayerView(Context context) {
        super(context);
        thumbnailView = new ImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbnailView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageView playSign = new ImageView(context);
        playSign.setImageResource(android.R.drawable.ic_media_play);
        addView(playSign, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setBackgroundColor(Color.BLACK);
        setOnClickListener(this);
    }

    public static SView createView(Context context, VideoPlayer control) {
        SVideoPLayerView view = new SVideoPLayerView(context);
        view.setControlId(control.getControlId());
        return view;
    }

    @Override
    public void onClick(View v) {
        if (value == null || value.isEmpty() || StringUtils.isBlank(value.getPath())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(value.getPath());
        if (StringUtils.isEmpty(uri.getScheme())) {
            uri = FileUtils.convertUriForFileProvider(getContext(), new File(value.getPath()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "video/*");
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            Toast.makeText(getContext(), "No video players found on device", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public SVideoValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        this.value = value != null ? (SVideoValue) value.clone(getControlId()) : null;
        String thumbnail = this.value != null ? this.value.getThumbnail() : null;
        if (StringUtils.isNotBlank(thumbnail)) {
            GlideApp.with(thumbnailView).load(thumbnail).into(thumbnailView);
        } else {
            GlideApp.with(thumbnailView).clear(thumbnailView);
            thumbnailView.setImageDrawable(null);
        }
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
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public void setSViewListener(SViewListener listener) {
    }
}
