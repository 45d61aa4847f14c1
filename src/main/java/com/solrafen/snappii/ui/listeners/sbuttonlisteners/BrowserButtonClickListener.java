package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.BrowserButton;
import com.solrafen.snappii.values.SFormValue;

/**
 * Opens the browser screen of the button (its URL, HTML or bundle, or those of the record it was
 * pressed on).
 */
public class BrowserButtonClickListener implements Executor {

    private final String controlId;
    private final BrowserButton browserButton;
    private final SFormValue formValue;
    private final boolean container;

    public BrowserButtonClickListener(String controlId, BrowserButton browserButton, Context context,
                                      SFormValue formValue, boolean container) {
        this.controlId = controlId;
        this.browserButton = browserButton;
        this.formValue = formValue;
        this.container = container;
    }

    @Override
    public void execute() {
        SFormValue value = new SFormValue(container ? controlId : browserButton.getControlId());
        if (formValue != null) {
            value.setDatasourceItem(formValue.getDatasourceItem());
        }
        SnappiiApplication.getFormManager().pushForm(value);
    }
}
