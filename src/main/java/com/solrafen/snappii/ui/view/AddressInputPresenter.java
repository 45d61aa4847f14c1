package com.solrafen.snappii.ui.view;

import android.os.Bundle;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AbstractListInput;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.values.SAddressInputValue;
import com.solrafen.snappii.values.SFormValue;

/**
 * The address input: shows the chosen address, and opens the list of the user's addresses to choose one; the form
 * takes the chosen address when the list returns (SELECT_ADDRESS_FROM_LIST).
 */
public class AddressInputPresenter {
    private final AbstractListInput control;
    private SAddressInputView view;
    private SAddressInputValue value;

    public AddressInputPresenter(AbstractListInput control) {
        this.control = control;
    }

    public void setView(SAddressInputView view) {
        this.view = view;
    }

    public SAddressInputValue getValue() {
        return value;
    }

    public void setValue(SAddressInputValue value) {
        this.value = value;
        if (view != null) {
            view.setText(value == null || value.isEmpty() ? "" : value.getTextValue());
            view.updateState();
        }
    }

    public void listInputClick() {
        Bundle bundle = new Bundle();
        bundle.putString("table_id", control.getControlId());
        SFormValue listValue = new SFormValue(control.getListControlId());
        SnappiiApplication.getFormManager().pushFormForResult(listValue, NavigationAction.SELECT_ADDRESS_FROM_LIST, bundle);
    }
}
