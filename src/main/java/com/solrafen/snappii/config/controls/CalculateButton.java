package com.solrafen.snappii.config.controls;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A button that recalculates the calculated fields it names ("calculateFields"); they are not
 * recalculated on their own.
 */
public class CalculateButton extends SnappiiButton {

    private Set<String> calculatedFieldsId = new LinkedHashSet<>();

    public CalculateButton(Control control) {
        super(control);
    }

    public Set<String> getCalculatedFieldsId() {
        return calculatedFieldsId;
    }
}
