/*
 * After permission is granted, removes the preload web view from the viewer and passes the PDF
 * info on to the viewer's pre-load step.
 */
package com.solrafen.snappii.ui.view.PDFForms;

class PdfViewerAllowRunnable implements Runnable {
    final PdfViewerPermissionCallback callback;

    PdfViewerAllowRunnable(PdfViewerPermissionCallback callback) {
        this.callback = callback;
    }

    public void run() {
        callback.listener.viewer.removeView(callback.listener.webView);
        callback.listener.viewer.onDocumentPreLoaded(callback.pdfInfo);
    }
}
