package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * The scrolling container of a form page; a full-screen view (a map) can lock it while it is expanded.
 */
public class LockableScrollView extends NestedScrollView {
    private boolean scrollable = true;

    public LockableScrollView(Context context) {
        super(context);
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollable = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
