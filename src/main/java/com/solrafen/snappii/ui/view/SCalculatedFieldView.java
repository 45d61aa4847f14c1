package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;

import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SValue;

/**
 * Shows the value of a calculated field, which the form's formulas compute; the user cannot edit it.
 */
public class SCalculatedFieldView extends SEditTextView implements SView {
    private String controlId;
    private SValue value;

    public SCalculatedFieldView(Context context, String inputThemeName) {
        super(context, inputThemeName);
    }

    public static SView createView(Context context, CalculatedField control) {
        return init(new SCalculatedFieldView(context, control.getInputThemeName()), control);
    }

    protected static SCalculatedFieldView init(SCalculatedFieldView view, CalculatedField control) {
        view.setControlId(control.getControlId());
        view.setInputType(InputType.TYPE_NULL);
        view.setKeyListener(null);
        view.setFocusable(false);
        view.setCursorVisible(false);
        view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        view.setTypeface(StylingUtils.getTypeFaceOneOf(control.getCustomFontName()));
        return view;
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        this.value = value != null ? value.clone(getControlId()) : null;
        setText(value == null || value.isEmpty() ? "" : value.getTextValue());
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public void setSViewListener(SViewListener listener) {
    }
}
