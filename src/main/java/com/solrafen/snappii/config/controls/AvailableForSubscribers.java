package com.solrafen.snappii.config.controls;

/**
 * A control that only subscribers may open.
 */
public interface AvailableForSubscribers {

    boolean isAvailableForSubscribersOnly();
}
