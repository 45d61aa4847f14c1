package com.solrafen.snappii.ui.view.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The root of a form screen: the form view and an additional view (a banner) above it (position 0) or below it
 * (position 1).
 */
public class FormViewLayout extends LinearLayout {
    private int additionalViewPosition = 0;

    public FormViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdditionalViewPosition(int position) {
        additionalViewPosition = position;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!(child instanceof FormView)) {
            index = additionalViewPosition == 1 ? -1 : 0;
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        super.addView(child, index, params);
    }
}
