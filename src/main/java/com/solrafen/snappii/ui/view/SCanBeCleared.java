package com.solrafen.snappii.ui.view;

/**
 * A view that the clear action (and the form's clear) empties.
 */
public interface SCanBeCleared {
    void clear();
}
