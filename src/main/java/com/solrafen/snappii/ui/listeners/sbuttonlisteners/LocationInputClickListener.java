package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.LocationInput;
import com.solrafen.snappii.ui.activities.LocationInActivity;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SLocationInputView;
import com.solrafen.snappii.values.SLocationValue;

import io.reactivex.observers.DisposableSingleObserver;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

/**
 * A location input: opens the map to pick a place (at the input's current point, if any); the
 * picked place comes back as the input's value.
 */
public class LocationInputClickListener implements Executor {

    private final Context context;
    private final LocationInput input;
    private final SLocationInputView view;

    public LocationInputClickListener(Context context, LocationInput input, SLocationInputView view) {
        this.context = context;
        this.input = input;
        this.view = view;
    }

    @Override
    public void execute() {
        SnappiiApplication.getInstance().getAppModule().getLocationProvider().getStrategy()
                .checkLocation((RxPermissionDispatcherActivity) context)
                .subscribe(new DisposableSingleObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        startIntent();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        startIntent();
                    }
                });
    }

    private void startIntent() {
        Intent intent = new Intent(context, LocationInActivity.class);
        SLocationValue value = view.getValue();
        if (value != null && !value.isEmpty()) {
            intent.putExtra("latitude", value.getLatitude());
            intent.putExtra("longitude", value.getLongitude());
        }
        intent.putExtra("mapType", view.getMapType());
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(new SBundle(input.getControlId()));
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
