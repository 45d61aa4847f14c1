package com.solrafen.snappii.ui.view;

import android.content.Context;

import com.solrafen.snappii.config.controls.DSCalculatedField;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

/**
 * Shows a value read from a data source. The form's formulas read it (when the form loads, and when a calculate
 * button asks for it); refresh shows what the form value now holds for it.
 */
public class DSCalculatedFieldView extends SCalculatedFieldView {
    private SFormValue parentValue;

    public DSCalculatedFieldView(Context context, String inputThemeName) {
        super(context, inputThemeName);
    }

    public static SView createView(Context context, DSCalculatedField control) {
        return init(new DSCalculatedFieldView(context, control.getInputThemeName()), control);
    }

    @Override
    public void setValue(SValue value) {
        if (value != null && value.getParentValue() != null) {
            parentValue = value.getParentValue();
        }
        super.setValue(value);
    }

    public void refresh() {
        if (parentValue != null) {
            SValue value = parentValue.getValueByControlId(getControlId());
            if (value != null) {
                super.setValue(value);
            }
        }
    }
}
