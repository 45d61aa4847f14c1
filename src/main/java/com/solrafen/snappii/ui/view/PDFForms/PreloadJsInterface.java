/*
 * Exposes a small "Android" object to page JavaScript during preloading: it answers path requests
 * and relays password requests and PDF info to a listener. Calls go to the listener directly on
 * the JavaScript bridge thread, without posting to the UI thread. With no listener, getPdfPath
 * returns an empty string and the other calls do nothing beyond parsing.
 */
package com.solrafen.snappii.ui.view.PDFForms;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

class PreloadJsInterface {

    interface WebAppListener {
        String pathRequested();

        void requestPassword(String callback);

        void reportPdfInfo(PdfInfo pdfInfo);
    }

    private WebAppListener webAppListener;


    PreloadJsInterface(WebView webView) {
        webView.addJavascriptInterface(this, "Android");
    }

    public void setWebAppListener(WebAppListener listener) {
        webAppListener = listener;
    }

    @JavascriptInterface
    public String getPdfPath() {
        if (webAppListener != null) {
            return webAppListener.pathRequested();
        }
        return "";
    }

    @JavascriptInterface
    public void requestPassword(String callback) {
        if (webAppListener != null) {
            webAppListener.requestPassword(callback);
        }
    }

    @JavascriptInterface
    public boolean reportPdfInfo(String json) {
        PdfInfo info = PdfInfo.fromJson(json);
        if (webAppListener != null) {
            webAppListener.reportPdfInfo(info);
        }
        // The page gets true when the document permits nothing, whether or not a listener is set.
        return !info.permissions.isAnythingPermitted();
    }
}
