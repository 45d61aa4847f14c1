package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.values.SImageValue;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of photos: Gson reads it from its JSON; "permissions" is a bitmask of what the user may do
 * with the photos (2 add, 4 edit, 8 delete).
 */
public class MultiplePhotoInput extends BasePhotoInput {

    private int permissions = 14;
    private transient List<SImageValue> defaultValues = new ArrayList<>();

    public MultiplePhotoInput() {
        super();
        setControlType(ControlType.FRAME); // shown framed in its form (not a button: its value is a photo set)
    }

    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public List<SImageValue> getDefaultValues() {
        return defaultValues;
    }
}
