/*
 * Holds one static final int, which is copied into callers when they compile.
 */
package com.solrafen.snappii.calendar;

public abstract class R$color {
    public static final int colorDivider = 2131099706;
}
