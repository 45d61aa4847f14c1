package com.solrafen.snappii.application;

public class BusMessages$StartPurchaseEvent {
    public final String productId;
    public final String purchaseItemType;
    public final String callerControlId;

    public BusMessages$StartPurchaseEvent(String productId, String purchaseItemType, String callerControlId) {
        this.productId = productId;
        this.purchaseItemType = purchaseItemType;
        this.callerControlId = callerControlId;
    }
}
