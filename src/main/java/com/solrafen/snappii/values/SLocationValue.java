package com.solrafen.snappii.values;

/**
 * A point on the map: latitude, longitude, its address as description and a map image as path.
 * toString gives "lat,lng", the form a location field of a data source keeps.
 */
public class SLocationValue extends SFileValue {
    private static final long serialVersionUID = 1L;

    private double latitude;
    private double longitude;
    private String description;

    public SLocationValue() {
    }

    public SLocationValue(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.description = address;
        setEmpty(false);
    }

    public static SLocationValue createEmpty() {
        SLocationValue value = new SLocationValue();
        value.setEmpty(true);
        return value;
    }

    @Override
    public SLocationValue clone(String controlId) {
        return (SLocationValue) super.clone(controlId);
    }

    public String getDescription() {
        return description;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The address when known, else the coordinates.
     */
    @Override
    public String getTextValue() {
        if (isEmpty()) {
            return "";
        }
        return description != null && !description.trim().isEmpty() ? description : toString();
    }

    /**
     * Marks a value filled from the device's location as a default one, which a later current
     * location may replace.
     */
    public void initializeDefault() {
        setDefault(true);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return isEmpty() ? "" : latitude + "," + longitude;
    }
}
