package com.solrafen.snappii.preferences;

import android.content.Context;
import android.location.Geocoder;

/**
 * The device geocoder of the location strategy, used off the main thread.
 */
public class AsyncGeocoder {
    private final Geocoder geocoder;

    public AsyncGeocoder(Context context) {
        this.geocoder = new Geocoder(context.getApplicationContext());
    }
}
