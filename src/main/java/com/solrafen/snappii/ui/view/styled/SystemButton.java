/*
 * A Button styled from the app theme, with pressed and normal background colors, text color,
 * typeface and a base font size. The base size goes through setRawTextSize, which scales it by the
 * SnappiiContext found behind the view's context. It is applied again when the button is attached
 * and after an orientation change. In the layout editor the theme is skipped and fixed colors are
 * used.
 */
package com.solrafen.snappii.ui.view.styled;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.widget.Button;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.drawable.CustomStateListDrawable;
import com.solrafen.snappii.utils.StylingUtils;

import timber.log.Timber;

public class SystemButton extends Button {
    /**
     * The unscaled base size, kept so the scaled size can be worked out again on attach and after
     * an orientation change.
     */
    private float fontSize;

    public SystemButton(Context context) {
        super(context);
        setTheme();
    }

    public SystemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTheme();
    }

    /**
     * Unwraps at most one theme wrapper, platform or AppCompat, to find the SnappiiContext;
     * returns null if there is none, and callers then use the unscaled size.
     */
    private SnappiiContext getSnappiiContext() {
        Context snappiiContext = getContext();
        if (!(snappiiContext instanceof SnappiiContext)) {
            if (snappiiContext instanceof ContextThemeWrapper) {
                snappiiContext = ((ContextThemeWrapper) snappiiContext).getBaseContext();
            } else if (snappiiContext instanceof androidx.appcompat.view.ContextThemeWrapper) {
                snappiiContext = ((androidx.appcompat.view.ContextThemeWrapper) snappiiContext).getBaseContext();
            }
        }
        if (snappiiContext instanceof SnappiiContext) {
            return (SnappiiContext) snappiiContext;
        }
        return null;
    }

    private void setRawTextSize(float baseSize) {
        SnappiiContext snappiiContext = getSnappiiContext();
        float newSize;
        if (snappiiContext != null) {
            newSize = snappiiContext.getFontSize(baseSize);
        } else {
            newSize = baseSize;
        }
        // Returns early when the scaled size already matches, so the same size is never set twice.
        if (newSize == getTextSize()) {
            return;
        }
        // The size is given in pixels, so it is applied as computed, with no further scaling.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the size again on attach, because the context's scaling may have changed since
        // construction.
        setRawTextSize(fontSize);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SnappiiContext snappiiContext = getSnappiiContext();
        // Rescales only when the SnappiiContext reports an orientation change; other configuration
        // changes leave the size as it is.
        if (snappiiContext != null && snappiiContext.isOrientationChanged()) {
            setRawTextSize(fontSize);
        }
    }

    public void setCustomTextSize(float textSize) {
        fontSize = textSize;
        setRawTextSize(textSize);
    }

    public void setTheme() {
        try {
            int pressColor;
            int backgroundColor;
            int textColor;

            if (!isInEditMode()) {

                AppTheme theme = SnappiiApplication.getAppTheme();

                pressColor = theme.getButtonTheme().getPressColor();
                // A theme press color of -1 is replaced by a fixed default color.
                pressColor = (pressColor == -1) ? 0xffffbb00 : pressColor;

                backgroundColor = theme.getButtonTheme().getBackgroundColor();
                textColor = theme.getButtonTheme().getTextColor();

                // This also stores the base font size in fontSize for later rescaling.
                setCustomTextSize(SnappiiApplication.getConfig().getInitTextSize());

                // Uses the theme's global font or the fallback named here, and keeps bold when the
                // typeface is bold.
                Typeface typeface = StylingUtils.getTypeFaceOneOf(theme.getGlobalFont(), "Verdana");
                setTypeface(typeface, typeface.isBold() ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                textColor = Color.BLACK;
                pressColor = Color.LTGRAY;
                backgroundColor = Color.WHITE;
            }
            Drawable normal = getResources().getDrawable(R.drawable.btn_snappii_normal);
            Drawable pressed = getResources().getDrawable(R.drawable.btn_snappii_pressed);

            // Both colors are applied in MULTIPLY mode over the two button drawables.
            CustomStateListDrawable drawable = new CustomStateListDrawable(PorterDuff.Mode.MULTIPLY);

            drawable.setPressColor(pressColor);
            // The pressed state is added before the wildcard, because the first matching state
            // wins and the wildcard matches every state.
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
            drawable.setNormalColor(backgroundColor);
            drawable.addState(StateSet.WILD_CARD, normal);
            setTextColor(textColor);

            setBackground(drawable);
        } catch (Exception e) {
            // Any failure is logged and ends the method, so the button may be left only partly
            // themed.
            Timber.e(e);
        }
    }
}
