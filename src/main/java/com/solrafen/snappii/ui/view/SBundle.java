package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * What a view that starts an activity for a result keeps for it: the control it belongs to, extras of its own,
 * and, once the activity returned, the result code and the returned intent.
 */
public class SBundle {
    private final String controlId;
    private Bundle bundle = new Bundle();
    private int resultCode = Activity.RESULT_CANCELED;
    private Intent data;

    public SBundle(String controlId) {
        this.controlId = controlId;
    }

    public String getControlId() {
        return controlId;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public Intent getData() {
        return data;
    }

    public void setData(Intent data) {
        this.data = data;
    }
}
