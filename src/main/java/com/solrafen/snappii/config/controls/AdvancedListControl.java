/*
 * Marks an advanced control as a list by adding the AdvancedList interface to the base behaviour.
 */
package com.solrafen.snappii.config.controls;

public class AdvancedListControl extends AdvancedControlBase implements AdvancedList {
    public AdvancedListControl(Control source) {
        super(source);
    }
}
