package com.solrafen.snappii.ui.view;

import android.view.View;

/**
 * Shows an input's instructions below it, or its error message when the input is invalid.
 */
public interface InstructionsPresenter {
    View getView();

    void hideError();

    void showError();
}
