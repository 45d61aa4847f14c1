package com.solrafen.snappii.interfaces;

import com.solrafen.snappii.values.SValue;

/**
 * Receives the values that a view's user input produces. DUMMY stands in until a form sets itself.
 */
public interface SViewListener {
    SViewListener DUMMY = new SViewListener() {
        @Override
        public void onValueChanged(SValue value) {
        }

        @Override
        public boolean wantReceive() {
            return false;
        }
    };

    void onValueChanged(SValue value);

    boolean wantReceive();
}
