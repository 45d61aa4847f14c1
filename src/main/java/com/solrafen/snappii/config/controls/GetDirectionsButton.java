package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

/**
 * A button that shows the route to the location of a field ("locationFieldId").
 */
public class GetDirectionsButton extends SnappiiButton {

    private FieldId locationFieldId = FieldId.EMPTY;

    public GetDirectionsButton(Control control) {
        super(control);
    }

    public FieldId getLocationFieldId() {
        return locationFieldId;
    }

    public void setLocationFieldId(FieldId locationFieldId) {
        this.locationFieldId = locationFieldId;
    }
}
