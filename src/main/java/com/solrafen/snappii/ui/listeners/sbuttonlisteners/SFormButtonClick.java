package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.view.View;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.values.SFormValue;

/**
 * Opens the screen of a button (a form, a list, a map...), with the record and the search key of
 * the form or list item it was pressed on.
 */
public class SFormButtonClick implements Executor {

    private final Control control;
    private final SFormValue formValue;
    private final String key;

    public SFormButtonClick(Control control, SFormValue formValue, String key) {
        this.control = control;
        this.formValue = formValue;
        this.key = key;
    }

    public SFormButtonClick(Control control, SFormValue formValue, String key, View parentView) {
        this(control, formValue, key);
    }

    /**
     * The value a child screen opens with: the caller's record and key, the caller as parent.
     */
    static SFormValue createChildValue(Control control, SFormValue formValue, String key) {
        SFormValue value = new SFormValue(control.getControlId());
        if (formValue != null) {
            value.setDatasourceItem(formValue.getDatasourceItem());
            value.setParentControlId(formValue.getControlId());
        }
        value.setKey(key);
        return value;
    }

    @Override
    public void execute() {
        SnappiiApplication.getFormManager().pushForm(createChildValue(control, formValue, key));
    }
}
