package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads which payment card field an input fills ("paymentField"), "_dontuse_" when none.
 */
public abstract class PaymentField {

    public static final String DONT_USE = "_dontuse_";

    public static String parseFromJson(JsonObject json) {
        JsonElement paymentField = json.get("paymentField");
        if (paymentField == null || paymentField.isJsonNull() || StringUtils.isBlank(paymentField.getAsString())) {
            return DONT_USE;
        }
        return paymentField.getAsString();
    }
}
