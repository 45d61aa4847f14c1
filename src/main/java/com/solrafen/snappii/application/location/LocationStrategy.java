package com.solrafen.snappii.application.location;

import android.location.Address;
import android.location.Location;

import io.reactivex.Single;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

public interface LocationStrategy {

    /**
     * Asks for the location permissions and settings; emits true when locations can be had
     */
    Single checkLocation(RxPermissionDispatcherActivity activity);

    Single singleUpdate();

    void subscribeToUpdates();

    void unsubscribeToUpdates();

    /**
     * Never null: a location with latitude 0 means that no fix is known yet
     */
    Location getLocation();

    Address getAddress();
}
