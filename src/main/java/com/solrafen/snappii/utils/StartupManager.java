package com.solrafen.snappii.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DocumentUploadInput;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.values.SDocumentValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SPdfDocumentValue;

import java.io.File;
import java.util.List;

/**
 * The app opened with a document (another app's "open with" or "share"): the config's document
 * import names, per mime type, the document input (or the form) that receives it; the form is
 * opened with the document in that input.
 */
public class StartupManager {

    public static boolean isCustomStartup(Intent intent) {
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        return (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action)) && getDocumentUri(intent) != null;
    }

    public static void doStartup(Activity activity, Intent intent, NewSnappiiRequestor requestor) {
        Config config = SnappiiApplication.getConfig();
        if (config == null || !isCustomStartup(intent)) {
            return;
        }
        Uri uri = getDocumentUri(intent);
        String mimeType = intent.getType() != null ? intent.getType() : activity.getContentResolver().getType(uri);
        String controlId = mimeType != null ? config.getDefaultControlForMimeType(mimeType) : null;
        Control control = controlId != null ? config.getControlById(controlId) : null;
        UniversalForm form = control instanceof UniversalForm ? (UniversalForm) control : null;
        DocumentUploadInput input = control instanceof DocumentUploadInput ? (DocumentUploadInput) control : null;
        if (form == null && input != null) {
            for (Object item : config.getControlMap().values()) {
                if (item instanceof UniversalForm && contains(((UniversalForm) item).getPages(), input.getControlId())) {
                    form = (UniversalForm) item;
                    break;
                }
            }
        } else if (form != null) {
            input = findDocumentInput(form.getPages());
        }
        if (form == null || input == null) {
            Toast.makeText(activity, Utils.getLocalString("unsupportedDocumentMessage", "This document can't be opened here"),
                    Toast.LENGTH_LONG).show();
            return;
        }
        File file = FileUtils.resolveContent(activity, input.getControlId(), "", uri);
        if (file == null) {
            return;
        }
        SDocumentValue document = input.getDocumentType() == DocumentUploadInput.DocumentType.PDF
                ? new SPdfDocumentValue(input.getControlId()) : new SDocumentValue(input.getControlId());
        document.setPath(file.getAbsolutePath());
        document.setEmpty(false);
        SFormValue formValue = new SFormValue(form.getControlId());
        formValue.addControlValue(document);
        SnappiiApplication.getFormManager().pushForm(formValue);
    }

    private static Uri getDocumentUri(Intent intent) {
        if (intent.getData() != null) {
            return intent.getData();
        }
        Object stream = intent.getExtras() != null ? intent.getExtras().get(Intent.EXTRA_STREAM) : null;
        return stream instanceof Uri ? (Uri) stream : null;
    }

    private static boolean contains(List<SnappiiPage> pages, String controlId) {
        if (pages == null) {
            return false;
        }
        for (SnappiiPage page : pages) {
            for (Control control : page.getControls()) {
                if (controlId.equals(control.getControlId()) || contains(control.getPages(), controlId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static DocumentUploadInput findDocumentInput(List<SnappiiPage> pages) {
        if (pages != null) {
            for (SnappiiPage page : pages) {
                for (Control control : page.getControls()) {
                    if (control instanceof DocumentUploadInput) {
                        return (DocumentUploadInput) control;
                    }
                }
            }
        }
        return null;
    }
}
