package com.solrafen.snappii.application;

import android.location.Address;
import android.location.Location;

public class BusMessages$UpdateLocation {
    public final Location location;
    public final Address address;

    public BusMessages$UpdateLocation(Location location, Address address) {
        this.location = location;
        this.address = address;
    }
}
