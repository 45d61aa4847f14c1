package com.solrafen.snappii.application.location;

import android.location.Location;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

/**
 * Hands each location of an observable to the listeners
 */
public class LocationSubscriber extends DisposableObserver<Location> {

    private final List<OnLocationUpdatedListener> listeners;

    public LocationSubscriber(List<OnLocationUpdatedListener> listeners) {
        this.listeners = listeners;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        for (OnLocationUpdatedListener listener : listeners) {
            listener.onError(e);
        }
    }

    @Override
    public void onNext(Location location) {
        for (OnLocationUpdatedListener listener : listeners) {
            listener.onLocationUpdated(location);
        }
    }
}
