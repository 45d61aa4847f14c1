package com.solrafen.snappii.ui.mvpPresenters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.mvpView.SimpleLabelViewContract;
import com.solrafen.snappii.utils.StylingUtils;

/**
 * Shows a config label: its text, colour, font and size (scaled to the screen) and alignment.
 * In edit mode (a record's add/edit form) a label bound to a field starts empty: the field's
 * value fills it.
 */
public class SimpleLabelPresenter implements BasePresenterContract {

    public SimpleLabelPresenter(Label label, boolean editMode, SimpleLabelViewContract view) {
        boolean boundToField = label.getFieldId() != null && label.getFieldId() != FieldId.EMPTY;
        view.setControlId(label.getControlId());
        view.setText(editMode && boundToField ? "" : label.getText());
        view.setTextColor(label.getColor());
        view.setTypeface(StylingUtils.getTypeFaceOneOf(label.getCustomFontName()));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledSize(view.getContext(), (float) label.getFontSize()));
        view.setGravity(getHorizontalGravity(label.getTextAlignment()) | getVerticalGravity(label.getVerticalAlign()));
        if (label.getFrame() != null) {
            view.setCustomMinHeight((int) label.getFrame().getHeight());
        }
    }

    static int getHorizontalGravity(String alignment) {
        if ("center".equalsIgnoreCase(alignment)) {
            return Gravity.CENTER_HORIZONTAL;
        }
        return "right".equalsIgnoreCase(alignment) ? Gravity.END : Gravity.START;
    }

    static float getScaledSize(Context context, float size) {
        if (context instanceof SnappiiContext) {
            return ((SnappiiContext) context).getFontSize(size);
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
    }

    private static int getVerticalGravity(String alignment) {
        if ("top".equalsIgnoreCase(alignment)) {
            return Gravity.TOP;
        }
        return "bottom".equalsIgnoreCase(alignment) ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL;
    }
}
