package com.solrafen.snappii.ui.view;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.interfaces.HasLinkedLabel;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SValue;

/**
 * A button of the form that runs a longer job (an invisible form's submit, a select, a data preload, the favorites
 * state): the button, with a progress indicator over it while the job runs. The form and the button listeners see
 * the wrapper in place of the button.
 */
public class SViewProgressWrapper extends FrameLayout implements SView, SClickable, HasLinkedLabel {
    private final SView view;
    private final Control control;
    private ProgressBar progressBar;

    public SViewProgressWrapper(SView view, Control control) {
        super(((View) view).getContext());
        this.view = view;
        this.control = control;
        init();
    }

    protected void init() {
        addView((View) view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public Control getControl() {
        return control;
    }

    public void showLoadingIndicator(boolean show) {
        progressBar.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void setSButtonClickListener(final SButtonListener listener) {
        if (view instanceof SClickable) {
            ((SClickable) view).setSButtonClickListener(listener == null ? null
                    : button -> listener.onSButtonClick(SViewProgressWrapper.this));
        }
    }

    @Override
    public SView getLinkedLabel() {
        return view instanceof HasLinkedLabel ? ((HasLinkedLabel) view).getLinkedLabel() : null;
    }

    @Override
    public void setLinkedLabel(SView linkedLabel) {
        if (view instanceof HasLinkedLabel) {
            ((HasLinkedLabel) view).setLinkedLabel(linkedLabel);
        }
    }

    @Override
    public String getControlId() {
        return view.getControlId();
    }

    @Override
    public void setControlId(String controlId) {
        view.setControlId(controlId);
    }

    @Override
    public SValue getValue() {
        return view.getValue();
    }

    @Override
    public void setValue(SValue value) {
        view.setValue(value);
    }

    @Override
    public boolean isViewEnabled() {
        return view.isViewEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        view.setViewEnabled(enabled);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        view.setVisible(visible);
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        view.setSViewListener(listener);
    }
}
