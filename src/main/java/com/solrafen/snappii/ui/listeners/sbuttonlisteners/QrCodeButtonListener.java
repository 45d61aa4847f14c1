package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.QRCodeButton;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SScannerDetailValue;

/**
 * Shows the button's QR code (its content, drawn as a code) on the scanner's detail screen.
 */
public class QrCodeButtonListener implements Executor {

    private final QRCodeButton button;

    public QrCodeButtonListener(Context context, QRCodeButton button) {
        this.button = button;
    }

    @Override
    public void execute() {
        SScannerDetailValue detail = new SScannerDetailValue();
        detail.setControlId("scanner-detail");
        detail.setContent(button.getQrCodeContent());
        SFormValue form = new SFormValue(button.getControlId());
        form.addControlValue(detail);
        SnappiiApplication.getFormManager().pushForm(form);
    }
}
