package com.solrafen.snappii.config.themes;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.solrafen.snappii.config.themes.common.Border;
import com.solrafen.snappii.config.themes.common.CornerRadius;

/**
 * Draws the background of a text input from its theme: color, border and corners at the screen's
 * scale; a disabled input has a dimmed border.
 */
public abstract class InputThemeBackgroundFactory {

    private static final int DEFAULT_BORDER_COLOR = 0xFF9E9E9E;

    public static Drawable getDrawable(double scale, InputTheme theme, Resources resources) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_enabled}, create(scale, theme, true));
        drawable.addState(new int[]{}, create(scale, theme, false));
        return drawable;
    }

    private static GradientDrawable create(double scale, InputTheme theme, boolean disabled) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(theme.getBackgroundColor() != null ? theme.getBackgroundColor().getValue() : 0xFFFFFFFF);
        Border border = theme.getBorder();
        int borderColor = border != null && border.getColor() != null ? border.getColor().getValue() : DEFAULT_BORDER_COLOR;
        int borderWidth = border != null ? border.getWidth() : 1;
        if (disabled) {
            borderColor = (borderColor & 0x00FFFFFF) | 0x60000000;
        }
        if (borderWidth > 0) {
            drawable.setStroke(Math.max(1, (int) Math.round(borderWidth * scale)), borderColor);
        }
        CornerRadius corners = theme.getCornerRadius();
        if (corners != null) {
            float tl = (float) (corners.getTopLeft() * scale);
            float tr = (float) (corners.getTopRight() * scale);
            float br = (float) (corners.getBottomRight() * scale);
            float bl = (float) (corners.getBottomLeft() * scale);
            drawable.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        } else if (border != null) {
            drawable.setCornerRadius((float) (border.getRadius() * scale));
        }
        return drawable;
    }
}
