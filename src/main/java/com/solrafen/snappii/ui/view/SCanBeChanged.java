package com.solrafen.snappii.ui.view;

import com.solrafen.snappii.ui.listeners.UserInputListener;

/**
 * A view that tells the form when the user has typed or picked something.
 */
public interface SCanBeChanged {
    void setUserInputListener(UserInputListener listener);
}
