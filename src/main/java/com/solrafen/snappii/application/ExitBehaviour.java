package com.solrafen.snappii.application;

import android.app.Activity;

public class ExitBehaviour {
    public void exit(Activity activity) {
        activity.finishAffinity();
    }
}
