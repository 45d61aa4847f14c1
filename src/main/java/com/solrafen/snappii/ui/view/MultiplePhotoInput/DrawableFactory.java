package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.config.themes.InputTheme;
import com.solrafen.snappii.config.themes.InputThemeBackgroundFactory;

/**
 * The input theme's drawables of the multiple photo input: its background and the "add a photo"
 * tile's icon in the theme's font colour.
 */
public class DrawableFactory {
    private final InputTheme inputTheme;
    private final double scale;

    public DrawableFactory(InputTheme inputTheme, double scale) {
        this.inputTheme = inputTheme;
        this.scale = scale;
    }

    public Drawable getActionDrawable(Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_input_photo).mutate();
        drawable.setColorFilter(inputTheme.getFont().getColor().getValue(), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public Drawable getBackgroundDrawable(Context context) {
        return InputThemeBackgroundFactory.getDrawable(scale, inputTheme, context.getResources());
    }
}
