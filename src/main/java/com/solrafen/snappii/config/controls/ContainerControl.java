package com.solrafen.snappii.config.controls;

/**
 * A control that holds pages of other controls inside a form (getPages()).
 */
public interface ContainerControl extends Control {
}
