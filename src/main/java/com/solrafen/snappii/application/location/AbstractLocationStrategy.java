package com.solrafen.snappii.application.location;

import android.location.Address;
import android.location.Location;

import com.solrafen.snappii.preferences.AppPrefs;

public abstract class AbstractLocationStrategy implements LocationStrategy {

    protected final AppPrefs appPrefs;
    private volatile Location location;
    private volatile Address address;

    protected AbstractLocationStrategy(AppPrefs prefs) {
        this.appPrefs = prefs;
    }

    // a saved address chosen in the location settings wins over the device's fixes;
    // before the first fix the last saved one stands
    @Override
    public Location getLocation() {
        if (location == null || !appPrefs.getUseCurrentLocation()) {
            Location saved = appPrefs.getCurrentLocation();
            if (saved != null) {
                return saved;
            }
        }
        return location != null ? location : new Location("network");
    }

    @Override
    public Address getAddress() {
        if (address == null || !appPrefs.getUseCurrentLocation()) {
            Address saved = appPrefs.getCurrentAddress();
            if (saved != null) {
                return saved;
            }
        }
        return address;
    }

    protected void setAddress(Address address) {
        this.address = address;
        if (address != null && appPrefs.getUseCurrentLocation()) {
            appPrefs.setCurrentAddress(address);
        }
    }

    protected void setLocation(Location location) {
        if (location == null) {
            return;
        }
        this.location = location;
        if (appPrefs.getUseCurrentLocation()) {
            appPrefs.setCurrentLocation(location);
        }
    }
}
