package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.utils.Utils;

import snappii.store2phone.com.permissiondispatcher.PermissionDialog;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

/**
 * Runs an action that reads or writes shared storage once the storage permission is granted.
 */
public class WriteExternalStoragePermissionHelper {

    public static void checkPermission(Context context, Runnable action) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        new RxPermissionDispatcher((RxPermissionDispatcherActivity) context)
                .requestPermissionResultEach(permission)
                .subscribe(result -> {
                    if (!result.isContainsInManifest()) {
                        Toast.makeText(context, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                    } else if (result.isGranted()) {
                        action.run();
                    } else if (RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                        PermissionDialog.Builder.withContext(context)
                                .setMessage("Storage permission is needed to choose a file")
                                .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
                                .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
                                .build().showExplanation();
                    }
                });
    }
}
