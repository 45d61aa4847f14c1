package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.values.SLocationValue;

/**
 * Shows a place on a map: the location of a field of the shown item ("locationFieldId", pin text
 * from "pinFieldId"), else the fixed "latitude"/"longitude" with "address".
 */
public class MapButton extends SnappiiButton {

    private String locationFieldId = "";
    private String pinFieldId = "";
    private double latitude;
    private double longitude;
    private String address = "";

    public MapButton(String controlId) {
        super(controlId);
    }

    public String getLocationFieldId() {
        return locationFieldId;
    }

    public void setLocationFieldId(String locationFieldId) {
        this.locationFieldId = locationFieldId;
    }

    public String getPinFieldId() {
        return pinFieldId;
    }

    public void setPinFieldId(String pinFieldId) {
        this.pinFieldId = pinFieldId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The fixed location of the map.
     */
    public SLocationValue getLocation() {
        SLocationValue location = SLocationValue.createEmpty();
        location.setControlId(getControlId());
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setDescription(address);
        location.setEmpty(latitude == 0 && longitude == 0);
        return location;
    }
}
