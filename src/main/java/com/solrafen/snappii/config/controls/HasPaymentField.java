package com.solrafen.snappii.config.controls;

/**
 * An input whose value fills a field of a payment card ("_dontuse_" when it fills none).
 */
public interface HasPaymentField {

    String getPaymentFieldType();
}
