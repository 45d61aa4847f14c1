/*
 * Shows a help page in a full-screen dialog with no title and a WebView inside. The caller sets
 * helpPath, onCreateView builds the view, and the page load is posted to the WebView's queue, so
 * the path is read only when that runnable runs. onResume then stretches the dialog window to the
 * display size.
 */
package com.solrafen.snappii.ui.view.PDFForms;

import android.app.DialogFragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.snappii_corp.report_document_capture_information_around_me.R;

public class HelpView extends DialogFragment {
    private WebView webView;
    private String helpPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pdf_form_help_dialog, container, false);

        webView = (WebView) view.findViewById(R.id.web_view);

        // JavaScript and content URLs are allowed, while pages loaded from file URLs may not read
        // other files or cross-origin content.
        WebSettings settings = webView.getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // Posting delays the load until the view is attached; helpPath must be set by then,
        // because Uri.parse throws on null.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(Uri.parse(helpPath).toString());
            }
        });

        // Window features must be requested before the dialog's content is set, and DialogFragment
        // sets that content after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeated on each resume so the dialog fills the current display in pixels, for example
        // after a rotation swaps width and height.
        final int width = getResources().getDisplayMetrics().widthPixels;
        final int height = getResources().getDisplayMetrics().heightPixels;

        getDialog().getWindow().setLayout(width, height);
    }

    public void setHelpPath(String helpPath) {
        this.helpPath = helpPath;
    }
}
