/*
 * Abstract base for yes/no inputs built on CompoundButton; subclasses supply getValue and
 * setValue. Each checked change calls the user input listener. The two optional image URIs are
 * loaded through Glide into one StateListDrawable background: one image for the checked state and
 * one for the unchecked state. Callers set the URIs and then call loadIcon, and the icons are
 * loaded again after an orientation change. The background is faded while the view is disabled.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.bumptech.glide.request.target.ViewTarget;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.imageloader.StateListDrawableTarget;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.interfaces.ViewLifecycleListener;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

public abstract class TwoStateInputView extends CompoundButton
        implements SView, CompoundButton.OnCheckedChangeListener, SCanBeChanged, ViewLifecycleListener {
    protected String controlId;
    protected UserInputListener userInputListener;
    /**
     * Starts as the no-op DUMMY listener; onDestroyView later sets it to null.
     */
    protected SViewListener sViewListener = SViewListener.DUMMY;
    final int[] STATE_YES = {android.R.attr.state_checked};
    /**
     * The negated attribute matches when the view is not checked, which is the StateListDrawable
     * convention for the "no" image.
     */
    final int[] STATE_NO = {-android.R.attr.state_checked};
    private ViewTarget yesTarget = null;
    private ViewTarget noTarget = null;
    private String yesImageUri = null;
    private String noImageUri = null;

    public TwoStateInputView(Context context) {
        this(context, null);
    }

    public TwoStateInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoStateInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void applyBackgroundAlpha() {
        Drawable background = getBackground();
        if (background != null) {
            // A disabled view's background is drawn at 70 of 255 alpha.
            background.setAlpha(isEnabled() ? 255 : 70);
        }
    }

    /**
     * Cancels any pending or finished image loads so that a late result cannot write into a
     * background that has been replaced.
     */
    private void clearTarget() {
        if (yesTarget != null) {
            GlideApp.with(getContext()).clear(yesTarget);
        }
        if (noTarget != null) {
            GlideApp.with(getContext()).clear(noTarget);
        }
    }

    private void init() {
        setClickable(true);
        setPadding(0, 0, 0, 0);
        setOnCheckedChangeListener(this);
    }

    @SuppressWarnings("unchecked")
    private void loadInnerIcon() {
        // Old requests are cleared before the new empty StateListDrawable is installed; the alpha
        // is applied again because the new drawable does not inherit the fade from the old one.
        clearTarget();
        setBackground(new StateListDrawable());
        applyBackgroundAlpha();

        noTarget = new StateListDrawableTarget(this, STATE_NO, 128);
        yesTarget = new StateListDrawableTarget(this, STATE_YES, 129);
        ViewTarget target;
        //noinspection ConstantConditions
        target = (ViewTarget) GlideApp.with(getContext())
                .asDrawable()
                .fitCenter()
                .load(noImageUri)
                .into(noTarget)
                .waitForLayout();
        // waitForLayout holds each load until the view has a size, and clearOnDetach cancels it if
        // the view leaves the window.
        target.clearOnDetach();
        //noinspection ConstantConditions
        target = (ViewTarget) GlideApp.with(getContext())
                .asDrawable()
                .fitCenter()
                .load(yesImageUri)
                .into(yesTarget)
                .waitForLayout();
        target.clearOnDetach();
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    public String getNoImageUri() {
        return noImageUri;
    }

    @Override
    public abstract SValue getValue();

    public String getYesImageUri() {
        return yesImageUri;
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    public void loadIcon() {
        // Nothing is loaded unless at least one URI is non-blank; otherwise the current background
        // stays as it is.
        if (StringUtils.isNotBlank(yesImageUri) || StringUtils.isNotBlank(noImageUri)) {
            loadInnerIcon();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (userInputListener != null) {
            userInputListener.onUserInput();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SnappiiContext snappiiContext = (SnappiiContext) getContext();
        // Reloads only when the context reports an orientation change; this check tests for
        // non-null rather than non-blank URIs.
        if (snappiiContext.isOrientationChanged() && (noImageUri != null || yesImageUri != null)) {
            loadInnerIcon();
        }
    }

    /**
     * Drops both listeners, so checked changes after this point notify no one.
     */
    @Override
    public void onDestroyView() {
        if (sViewListener != null) {
            sViewListener = null;
        }
        if (userInputListener != null) {
            userInputListener = null;
        }
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Calls super first so that applyBackgroundAlpha reads the new enabled state.
        super.setEnabled(enabled);
        applyBackgroundAlpha();
    }

    public void setNoImageUri(String noImageUri) {
        this.noImageUri = noImageUri;
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {
        this.sViewListener = sViewListener;
    }

    @Override
    public void setUserInputListener(UserInputListener listener) {
        this.userInputListener = listener;
    }

    @Override
    public abstract void setValue(SValue value);

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean isVisible) {
        ViewUtils.setVisible(this, isVisible);
    }

    public void setYesImageUri(String yesImageUri) {
        this.yesImageUri = yesImageUri;
    }
}
