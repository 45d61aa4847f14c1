package com.solrafen.snappii.application.location;

import android.location.Location;

import com.solrafen.snappii.preferences.AppPrefs;

import io.reactivex.functions.Predicate;

/**
 * Lets a fix through when the device's location is in use and the fix is better than the last one let through
 */
public class BetterLocation implements Predicate<Location> {

    private static final long SIGNIFICANT_TIME = 2 * 60 * 1000;

    private final AppPrefs appPrefs;
    private Location best;

    public BetterLocation(AppPrefs appPrefs) {
        this.appPrefs = appPrefs;
    }

    static boolean isBetter(Location location, Location current) {
        if (current == null) {
            return true;
        }
        long timeDelta = location.getTime() - current.getTime();
        if (timeDelta > SIGNIFICANT_TIME) {
            return true;
        } else if (timeDelta < -SIGNIFICANT_TIME) {
            return false;
        }
        float accuracyDelta = location.getAccuracy() - current.getAccuracy();
        boolean sameProvider = location.getProvider() == null ? current.getProvider() == null
                : location.getProvider().equals(current.getProvider());
        return accuracyDelta < 0
                || (timeDelta > 0 && accuracyDelta == 0)
                || (timeDelta > 0 && accuracyDelta <= 200 && sameProvider);
    }

    @Override
    public boolean test(Location location) {
        if (location == null || !appPrefs.getUseCurrentLocation() || !isBetter(location, best)) {
            return false;
        }
        best = location;
        return true;
    }
}
