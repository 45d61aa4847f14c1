/*
 * Header row for a table field that keeps at most one add icon and one field view. Disabling it
 * disables the field and fades the icon.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TableHeaderLayout extends LinearLayout {

    private ImageView addIconView = null;
    private FieldView fieldView = null;
    
    public TableHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every addView overload and XML inflation end up here, so children that are neither an
     * ImageView nor a FieldView, and any second instance of either kind, are dropped silently.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof ImageView) {
            if (addIconView != null) return;
            addIconView = (ImageView) child;
        } else if (child instanceof FieldView) {
            if (fieldView != null) return;
            fieldView = (FieldView) child;
        } else {
            return;
        }

        super.addView(child, index, params);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Returns early when the state is unchanged, which avoids pushing the same state to the
        // children again.
        if (isEnabled() == enabled) return;
        
        super.setEnabled(enabled);

        if (fieldView != null) fieldView.setEnabled(enabled);
        // When disabled, the icon is dimmed to roughly a quarter of full opacity.
        if (addIconView != null) addIconView.setAlpha(enabled ? 1.0F : 0.27450982F);
    }

    public void setRequired(boolean required) {
        if (fieldView != null) fieldView.setRequired(required);
    }
}
