/*
 * Lets the user choose a file for a data upload control, either from another app through the
 * content chooser or from a local storage file dialog. execute looks up the control's value in the
 * form. It continues only when that value is a non-empty SDataUploadValue and the view is an
 * SDataUploadInputView. Either source is started through the storage permission helper. A local
 * pick stores the file path in the value and asks the view to upload it. A pick from another app
 * returns through the activity result bus under the control id.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.FileUploadInput;
import com.solrafen.snappii.ui.view.FileDialog;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SDataUploadInputView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SDataUploadValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.io.File;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

public class DataUploadButtonListener implements Executor {

    private String controlId;
    private SFormValue formValue;
    private Context context;
    private SView view;

    public DataUploadButtonListener(Context context, SView view, Control control, SFormValue formValue) {
        this.context = context;
        this.view = view;
        this.controlId = control.getControlId();
        this.formValue = formValue;
    }

    /**
     * These labels are localized once, when the class is loaded. Their order matters because index
     * 0 is handled as another app and any other index as local storage.
     */
    private static final String[] actionName = new String[]{Utils.getLocalString("SelectFromAnotherApp", "Select from another app"),
            Utils.getLocalString("SelectFromLocalStorage", "Select from local storage")};

    private String getFileMask(SDataUploadValue value) {
        // XLS uploads limit the local file dialog to names ending in .xlsx. Every other type
        // accepts all files.
        if (value.getDocumentType() == FileUploadInput.DocumentType.XLS) {
            return "*.xlsx";
        }
        return "*.*";
    }

    private String getMimeType(SDataUploadValue value) {
        // XLS uploads ask the chooser for the XLSX spreadsheet MIME type. Every other type asks
        // for any type.
        if (value.getDocumentType() == FileUploadInput.DocumentType.XLS) {
            return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        }
        return "*/*";
    }

    private void openFileStorage(SDataUploadValue value, SDataUploadInputView view) {
        File mPath = new File(Environment.getExternalStorageDirectory() + "//DIR//");
        FileDialog fileDialog = new FileDialog((Activity) context, mPath);
        // The path is stored in the value before uploadFile is called, so the upload reads the
        // newly chosen file.
        fileDialog.addFileListener(file -> {
            value.setLoadedPath(file.getPath());
            view.uploadFile();
        });
        fileDialog.setFileEndsWith(getFileMask(value));
        fileDialog.setSelectDirectoryOption(false);
        fileDialog.showDialog();
    }

    private void sendIntent(SDataUploadValue value) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(getMimeType(value));

        SBundle requestDataBundle = new SBundle(controlId);
        // Tags the request bundle before it is registered, so the stored bundle marks this request
        // as an other-app selection.
        requestDataBundle.getBundle().putString("activityResultDocumentType", "SelectFromAnotherApp");
        Intent chooserIntent = Intent.createChooser(intent, Utils.getLocalString("ExcelFileOpenedUsing", "Excel file opened using"));
        // The launch below requires the context to be an RxPermissionDispatcherActivity.
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(requestDataBundle);
        ((RxPermissionDispatcherActivity) context).startActivityForResult(chooserIntent, requestCode);
    }

    private void showChooseSourceDialog(SDataUploadValue value, SDataUploadInputView view) {
        DialogInterface.OnClickListener item_clicked = (dialog, item) -> {
            // Index 0 selects the chooser intent and every other index selects the local file
            // dialog. Both choices go through the permission helper on all API levels.
            Runnable runnable = item == 0 ? () -> sendIntent(value) : () -> openFileStorage(value, view);
            WriteExternalStoragePermissionHelper.checkPermission(context, runnable);
        };
        new AlertDialog.Builder(context)
                .setItems(actionName, item_clicked)
                .setCancelable(true)
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create().show();
    }

    @Override
    public void execute() {
        // Without a form value the click does nothing.
        if (formValue == null) return;
        SValue value = formValue.getValueByControlId(controlId);
        // A null or empty value, or one of another type, also does nothing, so no source dialog
        // appears.
        if (value != null && !value.isEmpty() && value instanceof SDataUploadValue) {
            if (view instanceof SDataUploadInputView) {
                showChooseSourceDialog((SDataUploadValue) value, (SDataUploadInputView) view);
            }
        }
    }
}
