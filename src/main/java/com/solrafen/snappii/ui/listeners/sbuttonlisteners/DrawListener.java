package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.ui.activities.DrawActivity;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SImageInputView;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SImageValue;

import org.apache.commons.lang3.StringUtils;

/**
 * Opens the drawing screen on the input's picture (or a blank page); the drawing comes back as
 * the input's value.
 */
public class DrawListener implements TitledExecutor {

    private final Context context;
    private final Control control;
    private final SImageInputView view;
    private boolean transparent;
    private boolean keepAspectRatio;

    public DrawListener(Context context, Control control, SImageInputView view) {
        this.context = context;
        this.control = control;
        this.view = view;
    }

    public void setKeepAspectRatio(boolean keepAspectRatio) {
        this.keepAspectRatio = keepAspectRatio;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    @Override
    public void execute() {
        Intent intent = new Intent(context, DrawActivity.class);
        SImageValue value = view.getValue();
        if (value != null && !value.isEmpty() && StringUtils.isNotBlank(value.getPath())) {
            intent.putExtra("image_uri", value.getPath());
        }
        intent.putExtra("brush_color", view.getBrushColor());
        intent.putExtra("stroke_width", view.getBrushSize());
        intent.putExtra("transparent_drawing", transparent);
        intent.putExtra("needKeepAspectRatio", keepAspectRatio);
        intent.putExtra("is_share_enabled", control.isSharingEnabled());
        intent.putExtra("drawInputName", StringUtils.defaultIfBlank(control.getName(), control.getTitle()));
        SBundle bundle = new SBundle(control.getControlId());
        bundle.getBundle().putString("activityResultType", "drawPhotoOption");
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(bundle);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public String getTitle() {
        return Utils.getLocalString("drawPhotoOption", "Draw");
    }
}
