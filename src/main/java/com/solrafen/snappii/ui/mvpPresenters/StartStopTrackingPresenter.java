package com.solrafen.snappii.ui.mvpPresenters;

import android.content.Context;

import com.solrafen.snappii.config.controls.TrackingButton;
import com.solrafen.snappii.ui.mvpView.TrackingViewContract;
import com.solrafen.snappii.utils.Utils;

/**
 * A button that starts geotracking and, while tracking runs, stops it.
 */
public class StartStopTrackingPresenter extends TrackingPresenter {

    public StartStopTrackingPresenter(Context context, TrackingButton button, TrackingViewContract view) {
        super(context, button, view);
    }

    @Override
    public void updateState() {
        view.setText(isRunning() ? Utils.getLocalString("stopTrackingButton", "Stop tracking") : button.getTitle());
        view.setDisabled(!isEnabled());
        view.setHidden(!isVisible());
    }
}
