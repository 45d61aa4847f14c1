/*
 * Fills a PDF field with a camera photo, either as a link or as an image, depending on the type.
 * run() requests the CAMERA permission. If it is granted, a capture intent is launched that writes
 * to a file reserved in the constructor. The activity result, routed by a request code from
 * ActivityResultBus, returns through setExternalValue. There the path is optionally turned into a
 * link, the image is prepared, and the listener is notified.
 */
package com.solrafen.snappii.ui.view.PDFForms.actions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.view.PDFForms.PdfField;
import com.solrafen.snappii.ui.view.PDFForms.PdfViewer;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;

import java.io.File;

import snappii.store2phone.com.permissiondispatcher.PermissionDialog;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class SetPhotoValueAction extends SetValueFromActivityAction {
    /**
     * LINK_TYPE yields the photo_link icon and a link conversion. Any other type value uses the
     * camera icon, and only PHOTO_TYPE is handled explicitly when the result arrives.
     */
    public static final int LINK_TYPE = 0;
    public static final int PHOTO_TYPE = 1;
    /**
     * The file name is built once per action from the parent control id and the construction time.
     * Every run of the same instance therefore targets the same output file.
     */
    private final File resultFile;
    private int type;

    public SetPhotoValueAction(Context context, String parentControlId, String title, PdfField fieldOptions, int type) {
        super(context, title, fieldOptions, parentControlId);
        this.type = type;
        resultFile = InternalStorageProvider.getInstance().getAppStorage().pictures().newFile(getParentControlId() + "_" + System.currentTimeMillis() + ".jpg");
    }

    private void doShowRationale() {
        PermissionDialog.Builder.withContext(getContext())
                .setMessage("Camera permission is needed to use the scanner")
                .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
                .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
                .build().showExplanation();
    }

    private void startIntent() {
        SBundle sBundle = new SBundle(getParentControlId());
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(sBundle);
        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoIntent.putExtra("fieldId", getItemOptions().fieldId);
        Uri photoUri = FileUtils.convertUriForFileProvider(getContext(), getResultFile());
        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        FileUtils.grantUriPermissionForFileProvider(getContext(), photoUri, photoIntent);
        sBundle.getBundle().putString("output", Uri.fromFile(getResultFile()).toString());
        sBundle.getBundle().putString("activityResultType", "photo");
        sBundle.getBundle().putInt("fieldId", getItemOptions().fieldId);
        getActivityStarter().startActivityForResult(photoIntent, requestCode);
    }

    @SuppressLint("CheckResult")
    private void startPhotoActivity() {
        // The context must be an RxPermissionDispatcherActivity, or this cast throws.
        RxPermissionDispatcher rxPermissionDispatcher = new RxPermissionDispatcher((RxPermissionDispatcherActivity) getContext());
        rxPermissionDispatcher.requestPermissionResultEach(Manifest.permission.CAMERA)
                .subscribe(permissionResult -> {
                    // There are three outcomes. CAMERA missing from the manifest shows a toast. A
                    // granted permission launches the camera. A denial that warrants a rationale
                    // shows the settings dialog. A denial that does not warrant one does nothing.
                    if (!permissionResult.isContainsInManifest()) {
                        Toast.makeText(getContext(), R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                    } else if (permissionResult.isGranted()) {
                        startIntent();
                    } else if (RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) getContext(), Manifest.permission.CAMERA)) {
                        doShowRationale();
                    }
                });
    }

    @Override
    public int getIcon() {
        return type == LINK_TYPE ? R.drawable.photo_link : R.drawable.camera;
    }

    public File getResultFile() {
        return resultFile;
    }

    @Override
    public void run() {
        super.run();
        startPhotoActivity();
    }

    @Override
    public void setExternalValue(Object value) {
        String path = null;
        String resizedImage = null;
        try {
            // If the value is not a String, this cast throws while path is still null, so nothing
            // is notified.
            path = (String) value;
            if (type == LINK_TYPE) {
                path = PdfViewer.coverNotUploadedLink(path);
            } else if (type == PHOTO_TYPE) {
                path = (String) value;
            }
            // On success the listener gets the prepared image. If link conversion or preparation
            // throws, the catch falls back to the last assigned path. With LINK_TYPE and a failing
            // conversion, that is the raw value.
            resizedImage = PdfViewer.prepareImage(path, getContext());
            notifyValueChanged(resizedImage);
        } catch (Exception e) {
            Timber.e(e);
            if (path != null && resizedImage == null) {
                notifyValueChanged(path);
            }
        }
    }
}
