/*
 * One compile-time constant in an abstract class, which cannot be instantiated directly.
 */
package com.solrafen.snappii.calendar;

public abstract class R$dimen {
    public static final int divider_size = 2131165354;
}
