/*
 * Builds, on first request, a button that opens a list view of a map control. It registers that
 * list in the config as a dynamic control, and the same button is returned on every call after
 * that.
 */
package com.solrafen.snappii.config.controls.dynamic;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.AdvancedMapControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiButton;

public class AdvancedMapToListWrapper implements DynamicControl {
    /**
     * Volatile so that threads reading the field outside the lock see a fully built button once it
     * has been assigned.
     */
    private volatile Control control;
    private final Object controlLocker = new Object();
    private AdvancedMapControl mapControl;

    public AdvancedMapToListWrapper(AdvancedMapControl advancedMapControl) {
        this.mapControl = advancedMapControl;
    }

    /**
     * Registers the list in the config before the button is returned, so the button's target can
     * be found by its id.
     */
    private Control initializeControl(Config config) {
        SnappiiButton snappiiButton = new SnappiiButton();
        AdvancedMapLocationList advancedMapLocationList = new AdvancedMapLocationList(this.mapControl);
        config.addDynamicControl(advancedMapLocationList.getControlId(), advancedMapLocationList);
        snappiiButton.setControl(advancedMapLocationList);
        snappiiButton.setTitle(this.mapControl.getListTitle());
        // Uses the same id that getControlId returns for this wrapper.
        snappiiButton.setControlId("map-to-list-wrapper" + this.mapControl.getControlId());
        return snappiiButton;
    }

    /**
     * Only the config passed on the first successful call is used; later configs are ignored.
     */
    public Control getControl(Config config) {
        if (this.control == null) {
            synchronized (this.controlLocker) {
                if (this.control == null) {
                    this.control = initializeControl(config);
                }
            }
        }
        return this.control;
    }

    public String getControlId() {
        return "map-to-list-wrapper" + this.mapControl.getControlId();
    }
}
