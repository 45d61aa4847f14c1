package com.solrafen.snappii.ui.view;

/**
 * Views with two states, such as the add-to/remove-from favorites button.
 */
public interface StatesSupporting {
    enum ButtonState {
        POSITIVE,
        NEGATIVE
    }
}
