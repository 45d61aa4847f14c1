/*
 * Wraps a two-state offline-preload button in a progress wrapper, so a loading indicator shows
 * while preloading runs. createView sets up the inner OfflineButtonView with its control id and
 * its offline and online images. Each value set on the wrapper goes to the wrapped view through
 * super and also drives the indicator. The inner button keeps a copy of the value, mirrors its
 * checked and enabled flags and passes clicks to an SButtonListener.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.View;

import com.solrafen.snappii.config.controls.DataPreloadButton;
import com.solrafen.snappii.values.SOfflineDataPreloadValue;
import com.solrafen.snappii.values.SValue;

public class SOfflineButtonProgressView extends SViewProgressWrapper {
    public SOfflineButtonProgressView(OfflineButtonView buttonView, DataPreloadButton buttonControl) {
        super(buttonView, buttonControl);
    }

    public static SView createView(Context context, DataPreloadButton buttonControl) {
        OfflineButtonView buttonView = new OfflineButtonView(context);
        buttonView.setControlId(buttonControl.getControlId());
        buttonView.setYesImageUri(buttonControl.getOfflineImagePath());
        buttonView.setNoImageUri(buttonControl.getOnlineImagePath());
        buttonView.loadIcon();
        return new SOfflineButtonProgressView(buttonView, buttonControl);
    }

    public void setValue(SOfflineDataPreloadValue value) {
        super.setValue(value);
        // The indicator follows the value's loading flag, so it turns off as soon as a value with
        // no loading in progress is set.
        showLoadingIndicator(value.isLoadingInProgress());
    }

    @Override
    public void setValue(SValue value) {
        // Any other SValue type fails here with a ClassCastException.
        setValue((SOfflineDataPreloadValue) value);
    }

    public static class OfflineButtonView extends TwoStateInputView implements SClickable, View.OnClickListener {
        private SButtonListener sButtonClickListener;

        private SOfflineDataPreloadValue value;

        public OfflineButtonView(Context context) {
            super(context);
            setOnClickListener(this);
        }

        @Override
        public SOfflineDataPreloadValue getValue() {
            return value;
        }

        /**
         * A null value is ignored and the previous state is kept. The copy is stored before
         * setChecked runs, because setChecked reports the stored value to the listener. The button
         * stays disabled while loading is in progress, even if the value itself is enabled.
         */
        public void setValue(SOfflineDataPreloadValue value) {
            if (value == null) return;
            this.value = (SOfflineDataPreloadValue) value.clone(getControlId());
            setChecked(value.isChecked());
            setEnabled(!value.isLoadingInProgress() && value.isEnabled());
        }

        @Override
        public void setValue(SValue value) {
            setValue((SOfflineDataPreloadValue) value);
        }

        @Override
        public void onClick(View view) {
            // Clicks before a listener is set do nothing.
            if (sButtonClickListener != null) {
                sButtonClickListener.onSButtonClick(this);
            }
        }

        @Override
        public void setChecked(boolean checked) {
            super.setChecked(checked);
            if (sViewListener != null && sViewListener.wantReceive()) {
                sViewListener.onValueChanged(value);
            }
        }

        @Override
        public void setSButtonClickListener(SButtonListener buttonClickListener) {
            this.sButtonClickListener = buttonClickListener;
        }
    }
}
