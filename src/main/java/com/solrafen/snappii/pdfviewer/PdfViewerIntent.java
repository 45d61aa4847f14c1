package com.solrafen.snappii.pdfviewer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The intent that shows a local PDF file in a PDF viewer on the device, through the app's file provider.
 */
public final class PdfViewerIntent {

    private PdfViewerIntent() {
    }

    public static Intent create(Context context, String path, String authority) {
        Uri uri = FileProvider.getUriForFile(context, authority, new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
