/*
 * A MapView that passes every intercepted touch to ViewUtils.processInnerScroll first.
 */
package com.solrafen.snappii.ui.view.advanced.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.MapView;
import com.solrafen.snappii.utils.ViewUtils;

public class SMapView extends MapView {

    public SMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The interception result from MapView is returned unchanged after this call.
        ViewUtils.processInnerScroll(this, event);
        return super.onInterceptTouchEvent(event);
    }
}
