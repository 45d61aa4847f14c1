package com.solrafen.snappii.config.controls;

/**
 * A business's address and where it is.
 */
public class Address {

    private String text = "";
    private double latitude;
    private double longitude;

    public Address(String text, double latitude, double longitude) {
        this.text = text;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return text;
    }
}
