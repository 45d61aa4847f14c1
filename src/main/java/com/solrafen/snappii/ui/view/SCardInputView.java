package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.View;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.CardInput;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SCardInputValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

/**
 * A payment card input: shows the chosen card; a click opens the user's cards (see {@link CardInputPresenter}).
 */
public class SCardInputView extends SEditTextView implements SView, View.OnClickListener, SCanBeCleared {
    private final CardInputPresenter presenter;
    private SViewListener sViewListener = SViewListener.DUMMY;

    public SCardInputView(Context context, CardInputPresenter presenter, String inputThemeName) {
        super(context, inputThemeName);
        this.presenter = presenter;
        presenter.setView(this);
    }

    public static SCardInputView createView(Context context, CardInput control, CardInputPresenter presenter) {
        SCardInputView view = new SCardInputView(context, presenter, control.getInputThemeName());
        view.setTextSize(SnappiiApplication.getConfig().getInitTextSize());
        view.setTypeface(StylingUtils.getTypeFaceOneOf(control.getCustomFontName()),
                StylingUtils.getStyleByName(control.getCustomFontStyle()));
        view.setControlId(control.getControlId());
        view.setRequired(control.isRequired());
        view.setOnClickListener(view);
        view.setSingleLine();
        view.setFocusable(false);
        if (StringUtils.isNotBlank(control.getPlaceholder())) {
            view.setHint(control.getPlaceholder());
        }
        return view;
    }

    @Override
    public SCardInputValue getValue() {
        return presenter.getValue();
    }

    public void setValue(SCardInputValue value) {
        presenter.setValue(value);
        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
    }

    @Override
    public void setValue(SValue value) {
        setValue((SCardInputValue) value);
    }

    @Override
    public void clear() {
        setValue(new SCardInputValue(controlId));
    }

    @Override
    public void onClick(View v) {
        if (isViewEnabled()) {
            presenter.listInputClick();
        }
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
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        sViewListener = listener != null ? listener : SViewListener.DUMMY;
    }
}
