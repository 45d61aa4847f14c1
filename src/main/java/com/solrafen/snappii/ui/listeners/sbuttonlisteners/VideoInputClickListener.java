/*
 * Handles taps on a video input: an empty input goes straight to recording, and a filled one opens
 * a menu to play, record again or clear. Recording first asks for camera permission and then
 * launches the system video recorder with the control's duration and quality settings. It uses a
 * request code from the activity result bus for a bundle keyed by the control id. Playback hands
 * the stored file to any app that can view video, turning plain file paths into file-provider
 * URIs.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.VideoInput;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SVideoInputView;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFileValue;
import com.solrafen.snappii.values.SValue;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import snappii.store2phone.com.permissiondispatcher.PermissionDialog;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class VideoInputClickListener implements Executor {
    private final VideoInput videoInput;
    private final Context context;
    private final SVideoInputView inputView;

    public VideoInputClickListener(Context context, VideoInput videoInput, SVideoInputView inputView) {
        this.context = context;
        this.videoInput = videoInput;
        this.inputView = inputView;
    }

    @Override
    public void execute() {
        final SValue value = inputView.getValue();
        // A null or empty value counts as no recording.
        if (value != null && !value.isEmpty()) {
            edit();
        } else {
            startRecord();
        }
    }

    private void startRecord() {
        RxPermissionDispatcher permissionDispatcher = new RxPermissionDispatcher((RxPermissionDispatcherActivity) context);
        // Three outcomes are handled: a permission missing from the manifest gives a toast, a
        // grant starts the recorder, and a denial that still allows an explanation shows a dialog
        // with a settings button. A denial without that option does nothing.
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
        builder.setMessage("Camera permission is needed to record video")
                .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
                .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
                .build().showExplanation();
    }

    private void startIntent() {
        final Activity activity = (Activity) context;
        final String controlId = videoInput.getControlId();
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // A max duration of zero or less adds no limit. A positive value is passed as the
        // platform's duration limit, which is measured in seconds.
        if (videoInput.getMaxDuration() > 0) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoInput.getMaxDuration());
        }
        // The quality extra is the enum's ordinal, so the order of the record quality constants
        // decides the value sent; the platform reads 0 as low and 1 as high quality.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoInput.getRecordQuality().ordinal());
        // The bundle holds only the control id and no output file is set, so the recorder chooses
        // where to store the video.
        int code = ActivityResultBus.getInstance().generateRequestCode(new SBundle(controlId));
        activity.startActivityForResult(intent, code);
    }

    protected void edit() {
        // Item positions must match the switch cases below: 0 plays, 1 records again, 2 clears the
        // input.
        final String[] items = new String[]{Utils.getLocalString("playButton", "Play"), Utils.getLocalString("recordButton", "Record"), Utils.getLocalString("clearButton", "Clear")};

        final DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        startPlaying();
                        break;
                    case 1:
                        startRecord();
                        break;
                    case 2:
                        inputView.clear();
                        break;
                }

            }
        };

        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        };

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        AlertDialog alertDialog = alert.setItems(items, itemListener)
                .setCancelable(true).setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), dialogClickListener).create();
        alertDialog.show();
    }

    private void startPlaying() {
        Activity activity = (Activity) context;
        // Reached from the menu, which edit shows only when the value was non-empty at tap time.
        final SFileValue value = inputView.getValue();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String filePath = value.getPath();
        Uri path = Uri.parse(value.getPath());
        // A path without a scheme is treated as a local file, converted to a file-provider URI and
        // given read permission. A path that already has a scheme is used as parsed.
        if (StringUtils.isEmpty(path.getScheme())) {
            File file = new File(filePath);
            path = FileUtils.convertUriForFileProvider(context, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(path, "video/*");
        // When no installed app can play video, the error is logged and shown as a toast instead
        // of starting an activity.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Timber.e("No video players found on device");
            Toast.makeText(context, "No video players found on device", Toast.LENGTH_LONG).show();
        }
    }

}
