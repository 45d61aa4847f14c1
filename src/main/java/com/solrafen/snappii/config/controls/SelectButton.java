package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A button that fills the form's inputs it names ("selectControls") with their default values or
 * formulas when pressed; they are not filled on their own.
 */
public class SelectButton extends SnappiiButton {

    private Set<String> selectControls = new LinkedHashSet<>();

    public SelectButton(Control control, JsonObject json) {
        super(control);
        JsonElement controls = json.get("selectControls");
        if (controls != null && controls.isJsonArray()) {
            for (JsonElement element : controls.getAsJsonArray()) {
                selectControls.add(element.getAsString());
            }
        }
    }

    public Set<String> getSelectControls() {
        return selectControls;
    }
}
