package com.solrafen.snappii.preferences;

import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The user's app settings: location mode and saved addresses, distance unit, cookie choice, free
 * form submissions used and the community tab's first opening.
 */
public class AppPrefs {
    private static final String USE_CURRENT_LOCATION = "useCurrentLocation";
    private static final String CURRENT_LOCATION = "currentLocation";
    private static final String CURRENT_ADDRESS = "currentAddress";
    private static final String ADDRESSES = "addresses";
    private static final String DISTANCE_UNIT = "distanceUnit";
    private static final String ACCEPTED_COOKIES = "acceptedCookies";
    private static final String COMMUNITY_TAB_OPENED = "communityTabOpened";
    private static final String FORM_SUBMISSION_COUNT = "formSubmissionCount_";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public AppPrefs(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    private static Address toAddress(SavedAddress saved) {
        Address address = new Address(Locale.getDefault());
        for (int i = 0; i < saved.lines.size(); i++) {
            address.setAddressLine(i, saved.lines.get(i));
        }
        address.setFeatureName(saved.featureName);
        address.setThoroughfare(saved.thoroughfare);
        address.setSubThoroughfare(saved.subThoroughfare);
        address.setLocality(saved.locality);
        address.setAdminArea(saved.adminArea);
        address.setCountryName(saved.countryName);
        address.setPostalCode(saved.postalCode);
        if (saved.hasLocation) {
            address.setLatitude(saved.latitude);
            address.setLongitude(saved.longitude);
        }
        return address;
    }

    private static SavedAddress toSaved(Address address) {
        SavedAddress saved = new SavedAddress();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            saved.lines.add(address.getAddressLine(i));
        }
        saved.featureName = address.getFeatureName();
        saved.thoroughfare = address.getThoroughfare();
        saved.subThoroughfare = address.getSubThoroughfare();
        saved.locality = address.getLocality();
        saved.adminArea = address.getAdminArea();
        saved.countryName = address.getCountryName();
        saved.postalCode = address.getPostalCode();
        saved.hasLocation = address.hasLatitude() && address.hasLongitude();
        if (saved.hasLocation) {
            saved.latitude = address.getLatitude();
            saved.longitude = address.getLongitude();
        }
        return saved;
    }

    private List<SavedAddress> readAddresses() {
        String json = preferences.getString(ADDRESSES, null);
        List<SavedAddress> list = json == null ? null : gson.fromJson(json, new TypeToken<List<SavedAddress>>() {}.getType());
        return list != null ? list : new ArrayList<>();
    }

    public void addAddress(Address address) {
        List<SavedAddress> list = readAddresses();
        list.add(toSaved(address));
        preferences.edit().putString(ADDRESSES, gson.toJson(list)).apply();
    }

    public void deleteAddress(Address address) {
        List<SavedAddress> list = readAddresses();
        String removed = gson.toJson(toSaved(address));
        for (int i = 0; i < list.size(); i++) {
            if (gson.toJson(list.get(i)).equals(removed)) {
                list.remove(i);
                break;
            }
        }
        preferences.edit().putString(ADDRESSES, gson.toJson(list)).apply();
    }

    public List<Address> getAddresses() {
        List<Address> result = new ArrayList<>();
        for (SavedAddress saved : readAddresses()) {
            result.add(toAddress(saved));
        }
        return result;
    }

    public Address getCurrentAddress() {
        String json = preferences.getString(CURRENT_ADDRESS, null);
        return json == null ? null : toAddress(gson.fromJson(json, SavedAddress.class));
    }

    public Location getCurrentLocation() {
        String json = preferences.getString(CURRENT_LOCATION, null);
        if (json == null) {
            return null;
        }
        double[] latLng = gson.fromJson(json, double[].class);
        Location location = new Location("saved");
        location.setLatitude(latLng[0]);
        location.setLongitude(latLng[1]);
        return location;
    }

    public String getDistanceUnit() {
        return preferences.getString(DISTANCE_UNIT, "Kilometers");
    }

    public int getFormSubmissionCount(String formId) {
        return preferences.getInt(FORM_SUBMISSION_COUNT + formId, 0);
    }

    public boolean getUseCurrentLocation() {
        return preferences.getBoolean(USE_CURRENT_LOCATION, true);
    }

    public boolean isAcceptedCookies() {
        return preferences.getBoolean(ACCEPTED_COOKIES, false);
    }

    public boolean isChoosedCookies() {
        return preferences.contains(ACCEPTED_COOKIES);
    }

    /**
     * @return true the first time only: the opening is remembered
     */
    public boolean isCommunityTabFirstOpened() {
        boolean first = !preferences.getBoolean(COMMUNITY_TAB_OPENED, false);
        if (first) {
            preferences.edit().putBoolean(COMMUNITY_TAB_OPENED, true).apply();
        }
        return first;
    }

    public void setAcceptedCookies(boolean accepted) {
        preferences.edit().putBoolean(ACCEPTED_COOKIES, accepted).apply();
    }

    public void setCurrentAddress(Address address) {
        preferences.edit().putString(CURRENT_ADDRESS, address == null ? null : gson.toJson(toSaved(address))).apply();
    }

    public void setCurrentLocation(Location location) {
        preferences.edit().putString(CURRENT_LOCATION, location == null ? null
                : gson.toJson(new double[]{location.getLatitude(), location.getLongitude()})).apply();
    }

    public void setDistanceUnit(String distanceUnit) {
        preferences.edit().putString(DISTANCE_UNIT, distanceUnit).apply();
    }

    public void setFormSubmissionCount(String formId, int count) {
        preferences.edit().putInt(FORM_SUBMISSION_COUNT + formId, count).apply();
    }

    public void setUseCurrentLocation(boolean useCurrentLocation) {
        preferences.edit().putBoolean(USE_CURRENT_LOCATION, useCurrentLocation).apply();
    }

    private static class SavedAddress {
        List<String> lines = new ArrayList<>();
        String featureName;
        String thoroughfare;
        String subThoroughfare;
        String locality;
        String adminArea;
        String countryName;
        String postalCode;
        boolean hasLocation;
        double latitude;
        double longitude;
    }
}
