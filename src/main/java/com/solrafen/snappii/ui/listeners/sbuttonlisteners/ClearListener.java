package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import com.solrafen.snappii.ui.view.SCanBeCleared;
import com.solrafen.snappii.utils.Utils;

/**
 * Clears the input's value (a photo or a drawing).
 */
public class ClearListener implements TitledExecutor {

    private final SCanBeCleared view;

    public ClearListener(SCanBeCleared view) {
        this.view = view;
    }

    @Override
    public void execute() {
        view.clear();
    }

    @Override
    public String getTitle() {
        return Utils.getLocalString("clearOption", "Clear");
    }
}
