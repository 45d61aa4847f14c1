package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.values.SFormValue;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Opens a PDF form: with its template (or the record's PDF), or else on a PDF the user picks from
 * another app (SPdfFormButtonView opens the form with it).
 */
public class SPdfButtonFormClick implements Executor {

    private final Context context;
    private final Control control;
    private final SFormValue formValue;

    public SPdfButtonFormClick(Context context, Control control, SFormValue formValue) {
        this.context = context;
        this.control = control;
        this.formValue = formValue;
    }

    @Override
    public void execute() {
        PdfFormControl pdfControl = PdfFormControl.getPdfControl(control);
        boolean hasRecordPdf = formValue != null && formValue.getDatasourceItem() != null
                && StringUtils.isNotBlank(pdfControl.getPdfUrlFieldId());
        if (StringUtils.isNotBlank(pdfControl.getPdfFormTemplate()) || hasRecordPdf) {
            SnappiiApplication.getFormManager().pushForm(SFormButtonClick.createChildValue(control, formValue, null));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        SBundle bundle = new SBundle(control.getControlId());
        bundle.getBundle().putString("activityResultType", "chooseFromAnotherApp");
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(bundle);
        try {
            ((Activity) context).startActivityForResult(Intent.createChooser(intent, ""), requestCode);
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            Toast.makeText(context, "No document sources found on device", Toast.LENGTH_LONG).show();
        }
    }
}
