/*
 * Wraps an address list in a button-shaped container with id list id + "_address_list" and the
 * list's title. While the wrapper has no child controls, getControl initializes the list,
 * registers it under its own id and sets it as the child.
 */
package com.solrafen.snappii.config.controls.dynamic;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiButton;

import java.util.List;

public class AdvancedAddressListWrapper extends SnappiiButton implements DynamicControl {

    private AdvancedAddressList addressList;

    public AdvancedAddressListWrapper(AdvancedAddressList addressList) {
        this.addressList = addressList;
    }

    private Control generateControls(Config config) {
        // getControl on the address list returns the list itself, so this return value is the same
        // object that setControl receives just below.
        Control advancedList = addressList.getControl(config);
        config.addDynamicControl(addressList.getControlId(), addressList);
        setControl(addressList);
        return advancedList;
    }

    @Override
    public Control getControl(Config config) {
        List<Control> controls = getControls();
        if (controls == null || controls.isEmpty()) {
            setControl(generateControls(config));
        }
        return this;
    }

    @Override
    public String getControlId() {
        return addressList.getControlId() + "_address_list";
    }

    @Override
    public String getTitle() {
        return addressList.getTitle();
    }
}
