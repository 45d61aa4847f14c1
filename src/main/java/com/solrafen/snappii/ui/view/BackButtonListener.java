package com.solrafen.snappii.ui.view;

/**
 * A view that may handle the back button itself; returns true when it did.
 */
public interface BackButtonListener {
    boolean onBackButtonPressed();
}
