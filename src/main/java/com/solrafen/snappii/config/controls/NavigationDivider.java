package com.solrafen.snappii.config.controls;

/**
 * A divider between side-navigation items ("showDividerAfter" on the tab before it).
 */
public class NavigationDivider extends SnappiiButton {

    public NavigationDivider() {
        super();
    }
}
