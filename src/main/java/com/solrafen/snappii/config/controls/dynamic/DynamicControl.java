package com.solrafen.snappii.config.controls.dynamic;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;

/**
 * A control that the config builds on demand: Config.getControlById asks it for the control.
 */
public interface DynamicControl {

    Control getControl(Config config);
}
