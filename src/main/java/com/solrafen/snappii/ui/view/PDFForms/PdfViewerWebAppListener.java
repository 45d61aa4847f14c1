/*
 * Connects the preload JavaScript interface to the PdfViewer. It supplies the viewer's file path
 * and forwards password requests. When PDF info arrives, it runs the permissions handler that
 * SecurityHandlersFactory picks for those permissions, and that handler's allow callback continues
 * loading. These calls run wherever the interface calls them; only the allow step is posted to the
 * viewer.
 */
package com.solrafen.snappii.ui.view.PDFForms;

import android.webkit.WebView;

import com.solrafen.snappii.ui.view.PDFForms.Security.SecurityHandlersFactory;

import timber.log.Timber;

class PdfViewerWebAppListener implements PreloadJsInterface.WebAppListener {
    final PdfViewer viewer;
    final WebView webView;

    PdfViewerWebAppListener(PdfViewer viewer, WebView webView) {
        this.viewer = viewer;
        this.webView = webView;
    }

    @Override
    public String pathRequested() {
        return viewer.filePath;
    }

    @Override
    public void requestPassword(String callback) {
        viewer.requestPassword(callback);
    }

    @Override
    public void reportPdfInfo(final PdfInfo pdfInfo) {
        Timber.d("PDF info loaded");
        SecurityHandlersFactory.getPermissionsHandler(pdfInfo.permissions).execute(viewer.getContext(), pdfInfo.permissions, new PdfViewerPermissionCallback(this, pdfInfo));
    }
}
