package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.AudioInput;
import com.solrafen.snappii.config.controls.RecordQuality;
import com.solrafen.snappii.soundrecorder.SoundRecorderIntentBuilder;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.view.SAudioInputView;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SAudioValue;

import java.io.File;

import snappii.store2phone.com.permissiondispatcher.PermissionDialog;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

/**
 * An audio input: records a sound with the recorder screen, or plays the recorded one (or records
 * it again).
 */
public class AudioInputClickListener implements Executor {

    private final Context context;
    private final AudioInput input;
    private final SAudioInputView view;

    public AudioInputClickListener(Context context, AudioInput input, SAudioInputView view) {
        this.context = context;
        this.input = input;
        this.view = view;
    }

    @Override
    public void execute() {
        SAudioValue value = view.getValue();
        if (value == null || value.isEmpty()) {
            record();
            return;
        }
        String[] items = {Utils.getLocalString("playAudioOption", "Play"), Utils.getLocalString("recordAudioOption", "Record again")};
        new AlertDialog.Builder(context)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        play(value.getPath());
                    } else {
                        record();
                    }
                })
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), (dialog, which) -> dialog.cancel())
                .show();
    }

    private void record() {
        new RxPermissionDispatcher((RxPermissionDispatcherActivity) context)
                .requestReport(Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK)
                .subscribe(report -> {
                    if (!report.isAllPermissionsContainsInManifest()) {
                        Toast.makeText(context, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                    } else if (report.isAllPermissionsGranted()) {
                        startRecorder();
                    } else if (RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.RECORD_AUDIO)) {
                        PermissionDialog.Builder.withContext(context)
                                .setMessage("Audio permission is needed to record the sound")
                                .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
                                .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
                                .build().showExplanation();
                    }
                });
    }

    private void startRecorder() {
        File file = InternalStorageProvider.getInstance().getAppStorage().media().newFile(System.currentTimeMillis() + ".m4a");
        Intent intent = new SoundRecorderIntentBuilder(context).setFile(Uri.fromFile(file)).build();
        intent.putExtra("com.solrafen.snappii.soundrecorder.DURATION_LIMIT", input.getMaxDuration());
        RecordQuality quality = input.getRecordQuality();
        int bitRate = quality == RecordQuality.LOW ? 64 * 1024 : quality == RecordQuality.HIGH ? 320 * 1024 : 128 * 1024;
        intent.putExtra("com.solrafen.snappii.soundrecorder.BITRATE", bitRate);
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(new SBundle(input.getControlId()));
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void play(String path) {
        Uri uri = Uri.parse(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (uri.getScheme() == null) {
            uri = FileUtils.convertUriForFileProvider(context, new File(path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "audio/*");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            Toast.makeText(context, "No audio players found on device", Toast.LENGTH_LONG).show();
        }
    }
}
