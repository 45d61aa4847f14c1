package com.solrafen.snappii.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.values.SLocationValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Addresses of points (the device's geocoder) and map images of points. A map image is the static
 * map of the app's server (SnappiiApplication.getServerUrl() + "maps/api/staticmap", Google's
 * static map parameters: center, zoom, size, markers).
 */
public class LocationUtils {
    private static final String DEFAULT_SIZE = "300x150";
    private static final String LARGE_SIZE = "640x320";

    /**
     * The address lines joined with ", ".
     */
    public static String addressToString(Address address) {
        if (address == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (line != null && !line.trim().isEmpty()) {
                sb.append(sb.length() > 0 ? ", " : "").append(line.trim());
            }
        }
        if (sb.length() == 0) {
            for (String part : new String[]{address.getThoroughfare(), address.getLocality(), address.getAdminArea(),
                    address.getPostalCode(), address.getCountryName()}) {
                if (part != null && !part.trim().isEmpty()) {
                    sb.append(sb.length() > 0 ? ", " : "").append(part.trim());
                }
            }
        }
        return sb.toString();
    }

    public static Address getAddressByLocation(Location location) {
        return location == null ? null : getAddressByLocation(location.getLatitude(), location.getLongitude());
    }

    /**
     * @return the geocoder's first address of the point, or null
     */
    public static Address getAddressByLocation(double latitude, double longitude) {
        Context context = SnappiiApplication.getContext();
        if (context == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            return addresses != null && !addresses.isEmpty() ? addresses.get(0) : null;
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    public static List<Address> getAddressFromString(String text, int maxResults) throws IOException {
        Context context = SnappiiApplication.getContext();
        if (context == null || text == null || text.trim().isEmpty() || !Geocoder.isPresent()) {
            return new ArrayList<>();
        }
        List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocationName(text, maxResults);
        return addresses != null ? addresses : new ArrayList<>();
    }

    public static String getAddressStringByLocation(double latitude, double longitude) {
        return addressToString(getAddressByLocation(latitude, longitude));
    }

    public static String getMapImageUrl(double latitude, double longitude) {
        return mapImageUrl(latitude, longitude, LARGE_SIZE);
    }

    public static String getMapImageUrlDefaultSize(double latitude, double longitude) {
        return mapImageUrl(latitude, longitude, DEFAULT_SIZE);
    }

    /**
     * Reads "lat,lng" (also "lat, lng" or "lat,lng:distance").
     *
     * @param description the address of the point
     * @return the point, an empty value when the text holds none
     */
    public static SLocationValue parseLocation(String text, String description) {
        if (text != null) {
            String[] parts = text.split(":")[0].split(",");
            if (parts.length == 2) {
                try {
                    return new SLocationValue(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), description);
                } catch (NumberFormatException e) {
                    Timber.d(e);
                }
            }
        }
        return SLocationValue.createEmpty();
    }

    private static String mapImageUrl(double latitude, double longitude, String size) {
        String point = String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
        return SnappiiApplication.getServerUrl() + "maps/api/staticmap?center=" + point + "&zoom=15&size=" + size + "&markers=" + point;
    }
}
