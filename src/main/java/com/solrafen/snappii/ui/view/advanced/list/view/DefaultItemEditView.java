package com.solrafen.snappii.ui.view.advanced.list.view;

import android.os.Bundle;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.values.SFormValue;

/**
 * Opens the control's add form (mode 1) or update form (mode 2) for an item
 */
public class DefaultItemEditView implements ItemEditView {

    protected final AdvancedControl control;

    public DefaultItemEditView(AdvancedControl control) {
        this.control = control;
    }

    private void open(String formControlId, int mode, DatasourceItem item) {
        SFormValue formValue = new SFormValue(formControlId);
        formValue.setDatasourceItem(item);
        formValue.setMode(mode);
        Bundle bundle = new Bundle();
        bundle.putString("parentControlId", control.getControlId());
        SnappiiApplication.getFormManager().pushForm(formValue, NavigationAction.ADVANCED_CONTROL_ADD_OR_EDIT, bundle);
    }

    @Override
    public void add(DatasourceItem item, DatasourceItem parentItem) {
        open(control.getAddFormControlId(), 1, item);
    }

    @Override
    public void edit(DatasourceItem item, DatasourceItem parentItem) {
        open(control.getUpdateFormControlId(), 2, item);
    }
}
