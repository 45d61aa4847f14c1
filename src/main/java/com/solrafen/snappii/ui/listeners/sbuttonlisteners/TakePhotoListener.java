/*
 * Asks for camera permission and, once it is granted, launches the system camera with an output
 * file in the app's photo storage. A toast appears if the permission is not declared in the
 * manifest. A rationale dialog with a settings button appears when the user denied it but the
 * system still allows an explanation, and any other denial does nothing. The request code comes
 * from the activity result bus for a bundle holding the control id, the result type and the photo
 * path. The class also supplies its menu title.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;

import java.io.File;

import snappii.store2phone.com.permissiondispatcher.PermissionDialog;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

public class TakePhotoListener implements TitledExecutor {

    private final Context context;
    private final Control control;

    public TakePhotoListener(Context context, Control control) {
        this.context = context;
        this.control = control;
    }

    @Override
    public void execute() {
        // The context must be a permission-dispatcher activity; the same object is later cast to
        // Activity to show the rationale and start the camera.
        RxPermissionDispatcher permissionDispatcher = new RxPermissionDispatcher((RxPermissionDispatcherActivity) context);
        permissionDispatcher.requestPermissionResultEach(Manifest.permission.CAMERA)
                .subscribe(permissionResult -> {
                    if (!permissionResult.isContainsInManifest()) {
                        Toast.makeText(context, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                    } else if (permissionResult.isGranted()) {
                        startIntent();
                    } else if (RxPermissionDispatcher
                            .shouldShowRequestPermissionRationale((android.app.Activity) context, Manifest.permission.CAMERA)) {
                        doShowRationale();
                    }
                });
    }

    private void doShowRationale() {
        PermissionDialog.Builder builder = PermissionDialog.Builder.withContext(context);
        builder.setMessage("Camera permission is needed for completing photo")
                .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
                .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
                .build().showExplanation();
    }

    private void startIntent() {
        final SBundle sBundle = new SBundle(control.getControlId());
        final Intent intent = getIntentPhoto(sBundle);
        // getIntentPhoto fills the bundle before the request code is generated, so the result type
        // and output path are already in it when it reaches the bus.
        int code = ActivityResultBus.getInstance().generateRequestCode(sBundle);
        ((Activity) context).startActivityForResult(intent, code);
    }

    protected Intent getIntentPhoto(SBundle sBundle) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The file name is the current time in milliseconds followed by .jpg.
        File photoFile = InternalStorageProvider.getInstance().getAppStorage().photos().newFile(Long.toString(System.currentTimeMillis()) + ".jpg");

        // The camera app receives a file-provider URI, not a raw path, and is granted access to it
        // through the intent below.
        Uri photoUri = FileUtils.convertUriForFileProvider(context, photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        // Records the result type and the absolute path of the file the camera will write to.
        sBundle.getBundle().putString("activityResultType", "takePhotoOption");
        sBundle.getBundle().putString("output", photoFile.getAbsolutePath());

        FileUtils.grantUriPermissionForFileProvider(context, photoUri, intent);
        return intent;
    }


    @Override
    public String getTitle() {
        return Utils.getLocalString("takePhotoOption", "Take a Photo");
    }
}
