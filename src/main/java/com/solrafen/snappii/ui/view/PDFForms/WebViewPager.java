/*
 * ViewPager that lets a WebView child keep a horizontal drag when the default check reports no
 * scrolling, using a Boolean tag stored on the WebView under key -1.
 */
package com.solrafen.snappii.ui.view.PDFForms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

public class WebViewPager extends ViewPager {
    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
        boolean result = super.canScroll(view, checkV, dx, x, y);
        if (view instanceof WebView) {
            Boolean disableScrolling = (Boolean) view.getTag(-1);
            // A true tag keeps the drag in the WebView; false or a missing tag leaves the default
            // result.
            if (disableScrolling != null && !result) {
                result = disableScrolling;
            }
        }
        return result;
    }
}
