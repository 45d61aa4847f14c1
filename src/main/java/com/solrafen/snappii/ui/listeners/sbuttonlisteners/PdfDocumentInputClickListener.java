package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;

import com.solrafen.snappii.config.controls.DocumentUploadInput;
import com.solrafen.snappii.ui.view.SDocumentInputView;
import com.solrafen.snappii.utils.Utils;

/**
 * A PDF document input: picks a PDF, then offers to view it in a PDF viewer, pick another or clear.
 */
public class PdfDocumentInputClickListener extends AnyDocumentInputClickListener {

    public PdfDocumentInputClickListener(Context context, DocumentUploadInput input, SDocumentInputView inputView) {
        super(context, input, inputView);
    }

    @Override
    protected String getMimeType() {
        return "application/pdf";
    }

    @Override
    protected String getChooseDialogTitle() {
        return Utils.getLocalString("choosePdfDocument", "Choose a PDF document");
    }
}
