/*
 * Read-only payment configuration that starts from fixed defaults and has getters but no setters.
 * @Keep stops code shrinking from removing or renaming the class and its fields.
 */
package com.solrafen.snappii.config;

import androidx.annotation.Keep;

@SuppressWarnings({"unused", "SpellCheckingInspection", "MismatchedReadAndWriteOfArray"})
@Keep
public class PaymentSettings {

    // Gateway name used as the default value of gateway.
    public static final String GATEWAY_TYPE_STRIPE = "Stripe";

    private boolean liveMode;
    private String gateway;
    private String currency;
    private String currencySymbol;
    private boolean taxEnabled;
    private boolean shippingEnabled;
    private String publishableKey;


    // Defaults are test mode (liveMode false), the gateway constant above, USD with "$", tax and
    // shipping off, and an empty publishable key. With no setters, only code that writes the
    // fields directly, such as reflection, can change them.
    public PaymentSettings() {
        liveMode         = false;
        gateway          = GATEWAY_TYPE_STRIPE;
        currency         = "USD";
        currencySymbol   = "$";
        taxEnabled       = false;
        shippingEnabled  = false;
        publishableKey   = "";
    }


    public String getCurrency() {
        return currency;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getGateway() {
        return gateway;
    }

    public String getPublishableKey() {
        return publishableKey;
    }

    public boolean isLiveMode() {
        return liveMode;
    }

    public boolean isShippingEnabled() {
        return shippingEnabled;
    }

    public boolean isTaxEnabled() {
        return taxEnabled;
    }
}
