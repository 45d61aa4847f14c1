package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.solrafen.snappii.config.controls.DocumentUploadInput;
import com.solrafen.snappii.ui.view.SDocumentInputView;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SDocumentValue;

import java.io.File;

import timber.log.Timber;

/**
 * A document input of any file type: picks a file, then offers to view it, pick another or clear.
 */
public class AnyDocumentInputClickListener extends DocumentInputClickListener {

    public AnyDocumentInputClickListener(Context context, DocumentUploadInput input, SDocumentInputView inputView) {
        super(context, input, inputView);
    }

    @Override
    protected String[] getDocumentActions() {
        return new String[]{Utils.getLocalString("viewDocument", "View"),
                Utils.getLocalString("chooseAnotherDocument", "Choose another"),
                Utils.getLocalString("clearOption", "Clear")};
    }

    @Override
    void processDocumentAction(int position) {
        if (position == 0) {
            viewDocument(getMimeType());
        } else if (position == 1) {
            chooseDocument();
        } else {
            inputView.clear();
        }
    }

    protected String getMimeType() {
        SDocumentValue value = inputView.getValue();
        String path = value == null ? null : value.getPath();
        return path == null || Uri.parse(path).getScheme() != null ? "*/*" : FileUtils.getMimeType(context, new File(path));
    }

    void viewDocument(String mimeType) {
        SDocumentValue value = inputView.getValue();
        if (value == null || value.isEmpty()) {
            return;
        }
        String path = value.getPath();
        Uri uri = Uri.parse(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            uri = FileUtils.convertUriForFileProvider(context, new File(uri.getPath()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, mimeType);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            Toast.makeText(context, "No application found to open the document", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected String getChooseDialogTitle() {
        return Utils.getLocalString("chooseDocument", "Choose a document");
    }
}
