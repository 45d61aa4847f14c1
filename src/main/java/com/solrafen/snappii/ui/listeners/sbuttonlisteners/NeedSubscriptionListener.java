package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import com.solrafen.snappii.application.BusMessages$NeedIapSubscription;

import org.greenrobot.eventbus.EventBus;

/**
 * A control for subscribers only, pressed without a subscription: offers the subscriptions.
 */
public class NeedSubscriptionListener implements Executor {

    private final String controlId;

    public NeedSubscriptionListener(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void execute() {
        EventBus.getDefault().post(new BusMessages$NeedIapSubscription(controlId));
    }
}
