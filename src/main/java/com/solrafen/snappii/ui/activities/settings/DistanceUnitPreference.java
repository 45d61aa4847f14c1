/*
 * List preference for choosing between kilometres and miles. The stored value is the key
 * "Kilometers" or "Miles", and the labels shown are localized. The preference does not persist
 * anything itself: getValue reads AppPrefs, and setValue forwards the chosen key to the location
 * provider and shows its label as the summary. Without an app module it shows the Kilometers
 * label, and getValue falls back to "Kilometers".
 */
package com.solrafen.snappii.ui.activities.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.preferences.AppPrefs;
import com.solrafen.snappii.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class DistanceUnitPreference extends ListPreference {

    private final Map entries;
    private AppPrefs appPrefs;

    public DistanceUnitPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        SnappiiAppModule module = SnappiiApplication.getInstance().getAppModule();

        setPersistent(false);
        entries = prepareEntries();
        // Keys and values come from the same unmodified HashMap, so they iterate in matching order
        // and each value lines up with its label; the order the two options appear in is not
        // fixed, though.
        setEntryValues((CharSequence[]) entries.keySet().toArray(new String[entries.size()]));
        setEntries((CharSequence[]) entries.values().toArray(new String[entries.size()]));
        setTitle(Utils.getLocalString("settingsDistanceUnitsHeader"));

        if (module == null) {
            //app module is not available, show the default unit
            setSummary((CharSequence) entries.get("Kilometers"));
        } else {
            appPrefs = module.getAppPrefsProvider().getAppPrefs();
            // Goes through the overridden setValue, so the stored unit is also forwarded to the
            // location provider during construction.
            setValue(appPrefs.getDistanceUnit());
            updateSummary();
        }
    }

    private Map prepareEntries() {
        Map entryMap = new HashMap();
        entryMap.put("Kilometers", Utils.getLocalString("settingsKilometers_Meters", "Kilometers/Meters"));
        entryMap.put("Miles", Utils.getLocalString("settingsMiles_Yards", "Miles/Yards"));
        return entryMap;
    }

    public Map getEntriesMap() {
        return entries;
    }

    @Override
    public String getValue() {
        return appPrefs != null ? appPrefs.getDistanceUnit() : "Kilometers";
    }

    @Override
    public void setValue(final String value) {
        super.setValue(value);
        final SnappiiAppModule module = SnappiiApplication.getInstance().getAppModule();
        if (module != null) {
            module.getLocationProvider().setDistanceUnits(value);
            // A key missing from the map gives a null lookup and so no summary text.
            setSummary((CharSequence) getEntriesMap().get(value));
        }
    }

    public void updateSummary() {
        if (appPrefs != null) {
            String distanceUnitName = appPrefs.getDistanceUnit();
            setSummary((CharSequence) getEntriesMap().get(distanceUnitName));
        }
    }
}
