/*
 * Download task that saves a URL into a cached .pdf file and can then open it in a PDF viewer. The
 * viewer intent is built with the app's file provider authority. When no viewer is installed, a
 * toast reports it instead of starting an activity.
 */
package com.solrafen.snappii.asynctask;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solrafen.snappii.pdfviewer.PdfViewerIntent;
import com.solrafen.snappii.storage.InternalStorageProvider;

import java.io.File;

import timber.log.Timber;

public abstract class PDFDownloadTask extends FileDownloadTask {
    private boolean showPDFAfterDownload = false;

    public PDFDownloadTask(Context context, String url, boolean showProgressDlg, boolean showPDFAfterDownload ) {
        super(context, url, showProgressDlg);
        // The target is chosen here, before execution, so doInBackground writes into this cached
        // .pdf file.
        File file = InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(url, "pdf");
        setDst(file);
        this.showPDFAfterDownload = showPDFAfterDownload;
    }


    @Override
    protected void onPostExecute(File downloadedFile) {
        super.onPostExecute(downloadedFile);

        if (showPDFAfterDownload) {
            Intent target = PdfViewerIntent.create(context,
                    downloadedFile.getAbsolutePath(),
                    "com.snappii_corp.report_document_capture_information_around_me.fileprovider");
            // Checking for a matching activity first avoids the exception that starting an
            // unresolvable intent would throw.
            if (target.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(target);
            } else {
                String message = "No PDF viewers found on device";
                Timber.e(message);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }

    }
}
