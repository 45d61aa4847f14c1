/*
 * A radio-style two-state input whose checked state mirrors an SRadioInputValue. createView sets
 * up the control, id, typeface and yes/no images, then loads the icon. The value is a clone made
 * under this view's control id. Once checked, the view can only be switched on, never off, through
 * toggle, and the listener hears of each switch on.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.widget.CompoundButton;

import com.solrafen.snappii.config.controls.RadioInput;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SRadioInputValue;
import com.solrafen.snappii.values.SValue;

public class SRadioInputView extends TwoStateInputView {

    private RadioInput control;

    private SRadioInputValue value;

    public SRadioInputView(Context context) {
        super(context);
    }

    /**
     * Focus is turned off, the control id is set before any setValue clones under it, and loadIcon
     * runs only after both image URIs are set.
     */
    public static SView createView(Context context, RadioInput control) {
        SRadioInputView view = new SRadioInputView(context);

        view.setFocusable(false);

        view.setControl(control);
        view.setControlId(control.getControlId());
        view.setTypeface(
                StylingUtils.getTypeFaceOneOf(control.getCustomFontName()),
                StylingUtils.getStyleByName(control.getCustomFontStyle()));

        view.setYesImageUri(control.getYesImage());
        view.setNoImageUri(control.getNoImage());

        view.loadIcon();

        return view;
    }

    public RadioInput getControl() {
        return control;
    }

    @Override
    public SRadioInputValue getValue() {
        return value;
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    /**
     * Only a change to checked is copied into the value; unchecking the widget leaves the value's
     * flag alone. A value must already be set before any check change.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        super.onCheckedChanged(compoundButton, isChecked);
        if (isChecked && !this.value.isChecked()) {
            this.value.setChecked(isChecked);
        }
    }

    public void setControl(RadioInput control) {
        this.control = control;
    }

    /**
     * A null value is ignored and the current state is kept; an empty value shows as unchecked
     * even when its checked flag is true.
     */
    public void setValue(SRadioInputValue value) {
        if (value == null) {
            return;
        }

        this.value = (SRadioInputValue) value.clone(getControlId());
        setChecked(this.value.isChecked() && !this.value.isEmpty());
    }

    @Override
    public void setValue(SValue value) {
        setValue((SRadioInputValue) value);
    }

    @Override
    public void setVisible(boolean isVisible) {
        ViewUtils.setVisible(this, isVisible);
    }

    /**
     * Does nothing when already checked, so tapping a checked radio cannot clear it; the listener
     * receives the value only after a switch on.
     */
    @Override
    public void toggle() {
        if (!isChecked()) {
            super.toggle();
            if (sViewListener != null && sViewListener.wantReceive()) {
                sViewListener.onValueChanged(this.value);
            }
        }
    }
}
