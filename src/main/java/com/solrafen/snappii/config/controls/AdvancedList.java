package com.solrafen.snappii.config.controls;

/**
 * An advanced control shown as a list of data-source items.
 */
public interface AdvancedList {
}
