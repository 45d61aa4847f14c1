package com.solrafen.snappii.ui.listeners;

/**
 * Told when the user has changed an input's value.
 */
public interface UserInputListener {
    void onUserInput();
}
