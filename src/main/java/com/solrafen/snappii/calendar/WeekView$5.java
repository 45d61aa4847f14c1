/*
 * Lookup array that turns each WeekView.Direction ordinal into a fixed case number: NONE 1, LEFT
 * 2, RIGHT 3, VERTICAL 4; any slot left unset stays 0.
 */
package com.solrafen.snappii.calendar;

// Maps WeekView.Direction ordinals to switch case indices
abstract class WeekView$5 {
    /**
     * Sized from values().length at class initialization, so it has one slot for each constant
     * present at runtime.
     */
    static final int[] $SwitchMap$com$store2phone$snappii$calendar$WeekView$Direction = new int[WeekView.Direction.values().length];

    static {
        // Each assignment has its own try; if a named constant is missing at runtime, the
        // NoSuchFieldError is swallowed and only that slot stays 0.
        try {
            $SwitchMap$com$store2phone$snappii$calendar$WeekView$Direction[WeekView.Direction.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$store2phone$snappii$calendar$WeekView$Direction[WeekView.Direction.LEFT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$store2phone$snappii$calendar$WeekView$Direction[WeekView.Direction.RIGHT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$store2phone$snappii$calendar$WeekView$Direction[WeekView.Direction.VERTICAL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
