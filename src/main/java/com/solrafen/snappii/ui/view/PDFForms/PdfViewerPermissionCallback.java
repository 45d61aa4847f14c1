/*
 * Permissions callback that, once allowed, posts a PdfViewerAllowRunnable to the viewer, so the
 * preload view is removed and loading continues on the viewer's UI thread.
 */
package com.solrafen.snappii.ui.view.PDFForms;

import com.solrafen.snappii.ui.view.PDFForms.Security.PermissionsHandler;

class PdfViewerPermissionCallback implements PermissionsHandler.Callback {
    final PdfViewerWebAppListener listener;
    final PdfInfo pdfInfo;

    PdfViewerPermissionCallback(PdfViewerWebAppListener listener, PdfInfo pdfInfo) {
        this.listener = listener;
        this.pdfInfo = pdfInfo;
    }

    @Override
    public void allow() {
        listener.viewer.post(new PdfViewerAllowRunnable(this));
    }
}
