package com.solrafen.snappii.config.controls;

import android.widget.ImageView;

import com.solrafen.snappii.config.FieldId;

/**
 * A location input: the device's or a picked location ("default" <user.location> starts at the
 * device's), stored in "locationFieldId" with its address and map image, and submitted to a server
 * under the ...ParameterName keys.
 */
public class LocationInput extends FormInput implements HasFieldId, Scalable {

    private FieldId locationFieldId = FieldId.EMPTY;
    private FieldId addressFieldId = FieldId.EMPTY;
    private FieldId mapImageFieldId = FieldId.EMPTY;
    private String addressParameterName;
    private String latitudeParameterName;
    private String longitudeParameterName;
    private String mapImageParameterName;
    private boolean includeMapImage;
    private boolean defaultValue;
    private ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_XY;

    public LocationInput() {
        super();
    }

    public LocationInput(Control control) {
        super(control);
    }

    public FieldId getLocationFieldId() {
        return locationFieldId;
    }

    public void setLocationFieldId(FieldId locationFieldId) {
        this.locationFieldId = locationFieldId;
    }

    public FieldId getAddressFieldId() {
        return addressFieldId;
    }

    public void setAddressFieldId(FieldId addressFieldId) {
        this.addressFieldId = addressFieldId;
    }

    public FieldId getMapImageFieldId() {
        return mapImageFieldId;
    }

    public void setMapImageFieldId(FieldId mapImageFieldId) {
        this.mapImageFieldId = mapImageFieldId;
    }

    public String getAddressParameterName() {
        return addressParameterName;
    }

    public void setAddressParameterName(String addressParameterName) {
        this.addressParameterName = addressParameterName;
    }

    public String getLatitudeParameterName() {
        return latitudeParameterName;
    }

    public void setLatitudeParameterName(String latitudeParameterName) {
        this.latitudeParameterName = latitudeParameterName;
    }

    public String getLongitudeParameterName() {
        return longitudeParameterName;
    }

    public void setLongitudeParameterName(String longitudeParameterName) {
        this.longitudeParameterName = longitudeParameterName;
    }

    public String getMapImageParameterName() {
        return mapImageParameterName;
    }

    public void setMapImageParameterName(String mapImageParameterName) {
        this.mapImageParameterName = mapImageParameterName;
    }

    public boolean isIncludeMapImage() {
        return includeMapImage;
    }

    public void setIncludeMapImage(boolean includeMapImage) {
        this.includeMapImage = includeMapImage;
    }

    public boolean isDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public void setImageScaleType(ImageView.ScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }

    /**
     * Takes the device's location as the start value when the config's default is
     * "<user.location>".
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = "<user.location>".equals(defaultValue);
    }

    @Override
    public FieldId getFieldId() {
        return locationFieldId;
    }
}
