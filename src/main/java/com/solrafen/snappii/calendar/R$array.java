/*
 * Compile-time int constant; callers inline it, so changing it requires recompiling them.
 */
package com.solrafen.snappii.calendar;

public abstract class R$array {
    public static final int calendar_colors = 2130903040;
}
