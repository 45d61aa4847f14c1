package com.solrafen.snappii.ui.view.advanced.list.view;

import android.graphics.drawable.Drawable;

/**
 * Galleries draw their cells on the list's own background
 */
public class CellViewNoBackgroundProvider implements CellViewBackgroundProvider {

    @Override
    public Drawable getBackground(int position) {
        return null;
    }
}
