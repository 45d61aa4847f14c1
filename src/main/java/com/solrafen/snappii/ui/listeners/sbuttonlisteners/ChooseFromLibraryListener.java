package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.utils.Utils;

import timber.log.Timber;

/**
 * Picks a picture from the device's gallery for the control.
 */
public class ChooseFromLibraryListener implements TitledExecutor {

    private final Context context;
    private final Control control;

    public ChooseFromLibraryListener(Context context, Control control) {
        this.context = context;
        this.control = control;
    }

    @Override
    public void execute() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        SBundle bundle = new SBundle(control.getControlId());
        bundle.getBundle().putString("activityResultType", "chooseLibraryOption");
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(bundle);
        try {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            Toast.makeText(context, "No image sources found on device", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public String getTitle() {
        return Utils.getLocalString("chooseLibraryOption", "Choose from Library");
    }
}
