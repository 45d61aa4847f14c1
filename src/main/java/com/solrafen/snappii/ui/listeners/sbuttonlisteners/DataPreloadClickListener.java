package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;

import com.solrafen.snappii.config.controls.DataPreloadButton;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewProgressWrapper;

/**
 * A data preload button without offline mode: loads the button's data sources for use offline,
 * showing progress on the button.
 */
public class DataPreloadClickListener extends DataPreloadClickListenerBase {

    private final SView view;

    public DataPreloadClickListener(Context context, DataPreloadButton button, SView view) {
        super(context, button);
        this.view = view;
    }

    @Override
    void updateLoadingProgress(boolean loading) {
        if (view instanceof SViewProgressWrapper) {
            ((SViewProgressWrapper) view).showLoadingIndicator(loading);
        }
    }
}
