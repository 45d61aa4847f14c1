/*
 * A button with a caller-chosen id that acts as its own dynamic control.
 */
package com.solrafen.snappii.config.controls.dynamic;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiButton;

public class RSSItemControl extends SnappiiButton implements DynamicControl {
    public RSSItemControl(String controlId) {
        setControlId(controlId);
    }

    /**
     * Returns itself, so the config argument is not used.
     */
    public Control getControl(Config config) {
        return this;
    }
}
