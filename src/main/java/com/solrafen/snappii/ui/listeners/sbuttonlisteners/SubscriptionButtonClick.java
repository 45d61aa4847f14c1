package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.widget.Toast;

import com.solrafen.snappii.application.BusMessages$StartPurchaseEvent;
import com.solrafen.snappii.config.controls.SubscriptionButton;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * Buys the Google Play subscription the button names; the main activity runs the purchase flow.
 */
public class SubscriptionButtonClick implements Executor {

    private final SubscriptionButton button;
    private final Context context;

    public SubscriptionButtonClick(SubscriptionButton button, Context context) {
        this.button = button;
        this.context = context;
    }

    @Override
    public void execute() {
        if (StringUtils.isBlank(button.getProductId())) {
            Toast.makeText(context, "No product is set for this button", Toast.LENGTH_SHORT).show();
            return;
        }
        EventBus.getDefault().post(new BusMessages$StartPurchaseEvent(button.getProductId(), "subs", button.getControlId()));
    }
}
