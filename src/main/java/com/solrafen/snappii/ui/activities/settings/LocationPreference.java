/*
 * Settings entry that summarizes the location the app currently uses. updateSummary picks the
 * first that applies: the saved address formatted by LocationUtils, the raw coordinates, a
 * determining message when current-location mode is on, or an error message. Each constructor runs
 * it once, and package code can call it again to refresh. Without an app module the summary is
 * blank, and the title stays as given by the attributes.
 */
package com.solrafen.snappii.ui.activities.settings;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.preference.Preference;
import android.util.AttributeSet;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.preferences.AppPrefs;
import com.solrafen.snappii.utils.LocationUtils;
import com.solrafen.snappii.utils.Utils;

public class LocationPreference extends Preference {

    public LocationPreference(final Context context) {
        super(context);
        updateSummary();
    }

    public LocationPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        updateSummary();
    }

    public LocationPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        updateSummary();
    }

    void updateSummary() {
        SnappiiAppModule module = SnappiiApplication.getInstance().getAppModule();
        if (module == null) {
            //app module is not available
            setSummary("");
        } else {
            AppPrefs appPrefs = module.getAppPrefsProvider().getAppPrefs();

            // The title is set only on this branch, because it needs the app's localized strings.
            setTitle(Utils.getLocalString("destinationLocationViewTitle"));

            Address selectedAddress = appPrefs.getCurrentAddress();
            Location selectedLocation = appPrefs.getCurrentLocation();

            String summary;

            if (selectedAddress != null) {
                summary = LocationUtils.addressToString(selectedAddress);
            } else if (selectedLocation != null) {
                // Example: latitude 51.5 and longitude -0.12 give "51.500000,-0.120000", since %f
                // prints six decimals; the default locale decides the decimal separator.
                summary = String.format("%f,%f", selectedLocation.getLatitude(), selectedLocation.getLongitude());
            } else if (appPrefs.getUseCurrentLocation()) {
                summary = Utils.getLocalString("determiningText");
            } else {
                summary = Utils.getLocalString("unableToDetermineLocationErrorMessage");
            }

            setSummary(summary);
        }
    }
}
