package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

/**
 * Opens a payment form for the record or form it was pressed on; the payment form may submit
 * that form after the payment.
 */
public class SPaymentFormButtonClick implements Executor {

    private final Context context;
    private final Control control;
    private final SFormValue formValue;
    private final String key;

    public SPaymentFormButtonClick(Context context, Control control, SFormValue formValue, String key) {
        this.context = context;
        this.control = control;
        this.formValue = formValue;
        this.key = key;
    }

    @Override
    public void execute() {
        Config config = SnappiiApplication.getConfig();
        if (config == null || config.getPaymentSettings() == null) {
            Toast.makeText(context, Utils.getLocalString("paymentsNotConfigured",
                    "Payments are not configured for the application"), Toast.LENGTH_LONG).show();
            return;
        }
        SnappiiApplication.getFormManager().pushForm(SFormButtonClick.createChildValue(control, formValue, key));
    }
}
