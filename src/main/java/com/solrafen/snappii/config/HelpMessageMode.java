package com.solrafen.snappii.config;

/**
 * When an input's help page is offered ("helpMode"): never (0), on its first use (1), from a button
 * on the navigation bar (2), or both (3).
 */
public enum HelpMessageMode {
    NONE, FIRST_USAGE, ON_NAVIGATION_BAR, BOTH;

    public static HelpMessageMode fromInt(int value) {
        HelpMessageMode[] values = values();
        return value >= 0 && value < values.length ? values[value] : NONE;
    }
}
