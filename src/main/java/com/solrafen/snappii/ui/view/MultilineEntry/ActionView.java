/*
 * Inflates a two-button panel (remove and cancel) into this frame and forwards taps on either
 * button to one Callback. The setters style the inner linear container's background, its divider
 * and the two button labels. The dismiss color is only stored here, for ActionsItemHelper to read.
 * setCallback must be called before clicks do anything; until then onClick returns without acting.
 */
package com.solrafen.snappii.ui.view.MultilineEntry;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.utils.ViewUtils;

public class ActionView extends FrameLayout implements View.OnClickListener {

    /**
     * Stored but never applied by this view; ActionsItemHelper reads it once in its constructor,
     * so it has to be set before that helper is built.
     */
    private int dismissViewBackgroundColor;

    private LinearLayout subContainerView;
    private Button removeButton;
    private Button cancelButton;

    public ActionView(Context context) {
        super(context);
        init();
    }

    /**
     * Paints the inflated inner container, not this frame itself.
     */
    public void setActionViewBackgroundColor(int color) {
        Drawable drawable = new ColorDrawable(color);
        ViewUtils.setBackgroundDrawable(subContainerView, drawable);
    }

    public int getDismissViewBackgroundColor() {
        return dismissViewBackgroundColor;
    }

    public void setDismissViewBackgroundColor(int dismissViewBackgroundColor) {
        this.dismissViewBackgroundColor = dismissViewBackgroundColor;
    }

    public void setTextRemove(String text, ColorStateList textColor) {
        removeButton.setText(text);
        removeButton.setTextColor(textColor);
    }

    public void setTextCancel(String text, ColorStateList textColor) {
        cancelButton.setText(text);
        cancelButton.setTextColor(textColor);
    }

    /**
     * Multiplies the divider drawable's pixels by the given color. If the resource comes back
     * null, the current divider is left as it is.
     */
    public void setActionDividerColor(int color) {
        Drawable drawable = getResources().getDrawable(R.drawable.divider_vertical_1);
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            subContainerView.setDividerDrawable(drawable);
        }

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    @Override
    public void onClick(View view) {
        if (callback == null) {
            return;
        }
        // Both buttons share this listener, so the clicked view's id picks the callback; any other
        // id falls through with no effect.
        switch (view.getId()){
            case R.id.btn_remove:
                callback.onRemove();
                break;
            case R.id.btn_cancel:
                callback.onCancel();
                break;
        }
    }

    public interface Callback{
        void onRemove();
        void onCancel();
    }
    
    private Callback callback;

    /**
     * Runs from the constructor, so the container and button fields are set before any public
     * setter touches them.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.action_view, this, true);
        subContainerView = (LinearLayout) findViewById(R.id.sub_container);
        removeButton = (Button) findViewById(R.id.btn_remove);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        removeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }


}
