package com.solrafen.snappii.ui.mvpPresenters;

import android.content.Context;

import com.solrafen.snappii.config.controls.StopTrackingButton;
import com.solrafen.snappii.ui.mvpView.TrackingViewContract;

/**
 * A button that stops geotracking: usable only while tracking runs.
 */
public class StopTrackingPresenter extends TrackingPresenter {

    public StopTrackingPresenter(Context context, StopTrackingButton button, TrackingViewContract view) {
        super(context, button, view);
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled() && isRunning();
    }

    @Override
    public void updateState() {
        view.setDisabled(!isEnabled());
        view.setHidden(!isVisible());
    }
}
