package com.solrafen.snappii.ui.mvpPresenters;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;

import com.solrafen.snappii.config.controls.AdvancedLabel;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.config.themes.BackgroundLabelTheme;
import com.solrafen.snappii.config.themes.TextLabelTheme;
import com.solrafen.snappii.config.themes.common.BackgroundType;
import com.solrafen.snappii.config.themes.common.Border;
import com.solrafen.snappii.config.themes.common.CornerRadius;
import com.solrafen.snappii.ui.mvpView.AdvancedLabelViewContract;
import com.solrafen.snappii.utils.StylingUtils;

/**
 * Shows an advanced label: text (plain or HTML), its text theme (font, size, colour, bold,
 * italic, underline), background (colour, border, corners), opacity, alignment, line count,
 * links, auto height and auto shrink.
 */
public class AdvancedLabelPresenter implements BasePresenterContract {
    private final AdvancedLabel label;
    private final AdvancedLabelViewContract view;

    public AdvancedLabelPresenter(AdvancedLabel label, AdvancedLabelViewContract view) {
        this.label = label;
        this.view = view;
    }

    private static int getGravity(int alignment) {
        switch (alignment) {
            case 1:
                return Gravity.CENTER;
            case 2:
                return Gravity.END | Gravity.CENTER_VERTICAL;
            default:
                return Gravity.START | Gravity.CENTER_VERTICAL;
        }
    }

    private void applyBackground(BackgroundLabelTheme theme, float scale) {
        if (theme == null || theme.getBackgroundType() != BackgroundType.COLOR || theme.getBackgroundColor() == null) {
            return;
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(theme.getBackgroundColor().getValue());
        Border border = theme.getBorder();
        if (border != null && border.getWidth() > 0 && border.getColor() != null) {
            background.setStroke((int) (border.getWidth() * scale), border.getColor().getValue());
        }
        CornerRadius radius = theme.getCornerRadius();
        if (radius != null) {
            background.setCornerRadii(new float[]{
                    radius.getTopLeft() * scale, radius.getTopLeft() * scale,
                    radius.getTopRight() * scale, radius.getTopRight() * scale,
                    radius.getBottomRight() * scale, radius.getBottomRight() * scale,
                    radius.getBottomLeft() * scale, radius.getBottomLeft() * scale});
        }
        view.setBackground(background);
    }

    public void init(AppTheme appTheme, double fontScale) {
        view.setControlId(label.getControlId());
        String text = label.getText() != null ? label.getText() : "";
        view.setText(label.isHtml() ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : text);

        TextLabelTheme textTheme = label.getTextLabelTheme();
        if (textTheme != null) {
            int style = (textTheme.isBold() ? Typeface.BOLD : 0) | (textTheme.isItalic() ? Typeface.ITALIC : 0);
            String globalFont = appTheme != null ? appTheme.getGlobalFont() : null;
            view.setTypeface(Typeface.create(StylingUtils.getTypeFaceOneOf(textTheme.getFontName(), globalFont), style));
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textTheme.getFontSize() * fontScale));
            if (textTheme.getTextColor() != null) {
                view.setTextColor(textTheme.getTextColor().getValue());
            }
            if (textTheme.isUnderline()) {
                view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        }
        applyBackground(label.getBackgroundLabelTheme(), (float) fontScale);
        view.setAlpha((float) label.getAlpha());
        view.setGravity(getGravity(label.getAlignment()));
        if (label.getLines() > 0) {
            view.setMaxLines(label.getLines());
        }
        view.setAutoLink(label.isAutoLink() ? Linkify.ALL : 0);
        view.setAutoHeight(label.isAutoHeight());
        view.setAutoShrink(label.isAutoShrink());
    }
}
