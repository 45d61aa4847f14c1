package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title field of a table input's header; its drawable state shows when the table is required and empty.
 */
public class FieldView extends TextView {
    private boolean required;

    public FieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRequired(boolean required) {
        this.required = required;
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (required) {
            mergeDrawableStates(state, CustomViewStates.REQUIRED_STATE_SET);
        }
        return state;
    }
}
