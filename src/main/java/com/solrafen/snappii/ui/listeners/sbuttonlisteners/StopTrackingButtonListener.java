package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.solrafen.snappii.config.controls.StopTrackingButton;
import com.solrafen.snappii.service.geotracking.TrackingService;

/**
 * Stops the geotracking that a tracking button of the same data source started.
 */
public class StopTrackingButtonListener implements Executor {

    private final StopTrackingButton button;
    private final Context context;

    public StopTrackingButtonListener(StopTrackingButton button, Context context, View parentView) {
        this.button = button;
        this.context = context;
    }

    @Override
    public void execute() {
        Intent intent = new Intent(context, TrackingService.class);
        intent.setAction("com.solrafen.snappii.ACTION.STOP");
        intent.putExtra("DATA_SOURCE_ID", String.valueOf(button.getDatasourceId()));
        context.startService(intent);
    }
}
