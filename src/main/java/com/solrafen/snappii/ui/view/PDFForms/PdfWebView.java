/*
 * WebView for PDF display that runs the visibility hook on touch-down and then hands every event
 * to normal WebView handling.
 */
package com.solrafen.snappii.ui.view.PDFForms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class PdfWebView extends WebView {

    public PdfWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            fixJBWebViewVisibility();
        }
        // Returning super's result keeps WebView scrolling and click handling unchanged.
        return super.onTouchEvent(event);
    }

    // Intentionally empty; invoked on every touch-down.
    public void fixJBWebViewVisibility() {
    }

}
