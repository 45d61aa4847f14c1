/*
 * A non-focusable, single-line text field for an address. Clicking it asks the presenter to open
 * its list input instead of editing text. The presenter owns the value: getValue and setValue
 * delegate to it, and setValue also notifies the SViewListener. createView applies the configured
 * text size and the control's font, id, required flag and placeholder.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.View;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.AddressInput;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SAddressInputValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

public class SAddressInputView extends SEditTextView implements SView, View.OnClickListener, SCanBeCleared {

    private final String TAG = SAddressInputView.class.getSimpleName();
    private AddressInputPresenter presenter;
    private UserInputListener userInputListener;
    /**
     * Defaults to a dummy, so setValue can call the listener without a null check.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;

    public SAddressInputView(Context context, AddressInputPresenter presenter, String inputThemeName) {
        super(context, inputThemeName);
        this.presenter = presenter;
        // Presenter and view are linked both ways at construction.
        presenter.setView(this);
    }

    public static SAddressInputView createView(Context context, AddressInput control, AddressInputPresenter presenter) {
        Config config = SnappiiApplication.getConfig();

        final SAddressInputView etView = new SAddressInputView(context, presenter, control.getInputThemeName());
        etView.setTextSize(config.getInitTextSize());

        etView.setTypeface(
                StylingUtils.getTypeFaceOneOf(control.getCustomFontName()),
                StylingUtils.getStyleByName(control.getCustomFontStyle())
        );
        etView.setControlId(control.getControlId());
        etView.setRequired(control.isRequired());
        etView.setOnClickListener(etView);
        etView.setSingleLine();
        // Not focusable, so no keyboard appears; input arrives only through onClick.
        etView.setFocusable(false);

            if (StringUtils.isNotBlank(control.getPlaceholder())) {
                etView.setHint(control.getPlaceholder());
            }


        return etView;
    }

    @Override
    public SAddressInputValue getValue() {
        // Without a presenter there is no value, and null is returned.
        if (presenter != null) {
            return presenter.getValue();
        }
        return null;
    }

    public void setValue(SAddressInputValue sAddressInputValue) {
        if (presenter != null) {
            presenter.setValue(sAddressInputValue);
        }
        // The listener is told of the new value even when no presenter stored it, but only if it
        // reports that it wants to receive.
        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(sAddressInputValue);
        }
    }

    @Override
    public void clear() {
        // Clearing goes through setValue with a fresh value for this control id, so the listener
        // is notified too.
        setValue(new SAddressInputValue(controlId));
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public boolean isViewEnabled() {
        return super.isViewEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        super.setViewEnabled(enabled);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the view is disabled or has no presenter.
        if (isViewEnabled() && presenter != null) {
            presenter.listInputClick();
        }
    }

    @Override
    public void setValue(SValue value) {
        // Casts, so any other SValue subtype throws ClassCastException.
        setValue((SAddressInputValue) value);
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        this.sViewListener = listener;
    }

    @Override
    public void setUserInputListener(UserInputListener listener) {
        this.userInputListener = listener;
    }

}
