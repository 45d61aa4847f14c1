package com.solrafen.snappii.application.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.preferences.AppPrefs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * The app's location: the device's fixes (system location manager) for its listeners, the location strategy
 * that the app reads its current location from, and the location settings.
 */
public class CurrentLocationProvider implements LocationListener {

    private static final long MIN_UPDATE_TIME = 1000;

    private final Context context;
    private final List<OnLocationUpdatedListener> listeners = new CopyOnWriteArrayList<>();
    private LocationStrategy strategy;
    private boolean started;

    public CurrentLocationProvider(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static AppPrefs getAppPrefs() {
        return SnappiiApplication.getInstance().getAppModule().getAppPrefsProvider().getAppPrefs();
    }

    private void dispatchError(Throwable e) {
        for (OnLocationUpdatedListener listener : listeners) {
            listener.onError(e);
        }
    }

    public void addLocationUpdateListener(OnLocationUpdatedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized LocationStrategy getStrategy() {
        if (strategy == null) {
            strategy = new SavedCurrentLocationStrategy(context, getAppPrefs());
        }
        return strategy;
    }

    @Override
    public void onLocationChanged(Location location) {
        for (OnLocationUpdatedListener listener : listeners) {
            listener.onLocationUpdated(location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onStartUpdate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            dispatchError(new IllegalStateException("No location service"));
            return;
        }
        try {
            if (started) {
                manager.removeUpdates(this);
            }
            Location last = null;
            List<String> providers = manager.getProviders(true);
            for (String provider : providers) {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && BetterLocation.isBetter(known, last)) {
                    last = known;
                }
                manager.requestLocationUpdates(provider, MIN_UPDATE_TIME, 0, this, Looper.getMainLooper());
            }
            started = true;
            if (providers.isEmpty()) {
                dispatchError(new IllegalStateException("Location services are disabled"));
            } else if (last != null) {
                onLocationChanged(last);
            }
        } catch (SecurityException e) {
            Timber.e(e);
            dispatchError(e);
        }
    }

    public void onStopUpdate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && started) {
            manager.removeUpdates(this);
        }
        started = false;
    }

    public void removeLocationUpdateListener(OnLocationUpdatedListener listener) {
        listeners.remove(listener);
    }

    public void setDistanceUnits(String units) {
        getAppPrefs().setDistanceUnit(units);
    }

    public void setUseCurrentLocation(boolean useCurrentLocation) {
        getAppPrefs().setUseCurrentLocation(useCurrentLocation);
        if (useCurrentLocation) {
            getStrategy().subscribeToUpdates();
        }
    }
}
