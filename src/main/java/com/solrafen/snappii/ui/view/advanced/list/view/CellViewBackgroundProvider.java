package com.solrafen.snappii.ui.view.advanced.list.view;

import android.graphics.drawable.Drawable;

/**
 * Background of the row at a position
 */
public interface CellViewBackgroundProvider {

    Drawable getBackground(int position);
}
