package com.solrafen.snappii.interfaces;

import com.solrafen.snappii.values.SValue;

/**
 * A view whose value is only ready after some work (collecting PDF fields, saving a chart image):
 * the value is handed to the callback when it is.
 */
public interface LazyView {
    void getLazyValue(LazyValueCallback callback);

    interface LazyValueCallback {
        void onValueReceived(SValue value);
    }
}
