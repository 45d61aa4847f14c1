package com.solrafen.snappii.ui.mvpPresenters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.solrafen.snappii.config.controls.StopTrackingButton;
import com.solrafen.snappii.service.geotracking.ServiceCallback;
import com.solrafen.snappii.service.geotracking.TrackingClient;
import com.solrafen.snappii.service.geotracking.TrackingService;
import com.solrafen.snappii.ui.mvpView.TrackingViewContract;

/**
 * Keeps a geotracking button in step with the tracking service: while the button's view is
 * attached it is bound to the service and told when tracking of its data source starts or stops.
 * The form's own enabling and visibility (formulas) are combined with the tracking state.
 */
public abstract class TrackingPresenter implements BasePresenterContract, ServiceCallback {
    protected final Context context;
    protected final StopTrackingButton button;
    protected final TrackingViewContract view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean running;
    private boolean externalEnabled = true;
    private boolean externalVisible = true;
    private TrackingClient client;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            client = ((TrackingService.TrackingBinder) service).getService();
            client.addCallback(TrackingPresenter.this, getDataSourceId());
            onStateChanged(client.isTracked(getDataSourceId()));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            client = null;
            onStateChanged(false);
        }
    };

    protected TrackingPresenter(Context context, StopTrackingButton button, TrackingViewContract view) {
        this.context = context;
        this.button = button;
        this.view = view;
        view.setPresenter(this);
    }

    private String getDataSourceId() {
        return String.valueOf(button.getDatasourceId());
    }

    public boolean isEnabled() {
        return externalEnabled;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isVisible() {
        return externalVisible;
    }

    public void onAttachedView() {
        context.bindService(new Intent(context, TrackingService.class), connection, Context.BIND_AUTO_CREATE);
        updateState();
    }

    public void onDetachedView() {
        if (client != null) {
            client.removeCallback(this, getDataSourceId());
            client = null;
        }
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException ignored) {
            // not bound
        }
    }

    @Override
    public void onStateChanged(boolean webTrackingEnabled) {
        mainHandler.post(() -> {
            running = webTrackingEnabled;
            updateState();
        });
    }

    public void setExternalEnabled(boolean enabled) {
        externalEnabled = enabled;
    }

    public void setExternalVisible(boolean visible) {
        externalVisible = visible;
    }

    public abstract void updateState();
}
