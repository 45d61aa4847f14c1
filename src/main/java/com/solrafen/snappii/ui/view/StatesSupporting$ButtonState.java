package com.solrafen.snappii.ui.view;

public enum StatesSupporting$ButtonState {
    POSITIVE,
    NEGATIVE
}
