package com.solrafen.snappii.ui.view.advanced.list.view;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.solrafen.snappii.config.themes.AppTheme;

/**
 * Rows alternate the theme's list background colours
 */
public class DefaultCellViewBackgroundProvider implements CellViewBackgroundProvider {

    private final int backgroundColor;
    private final int altBackgroundColor;

    public DefaultCellViewBackgroundProvider(AppTheme theme) {
        backgroundColor = theme.getListBackgroundColor();
        altBackgroundColor = theme.getListAltBackgroundColor();
    }

    @Override
    public Drawable getBackground(int position) {
        return new ColorDrawable(position % 2 == 0 ? backgroundColor : altBackgroundColor);
    }
}
