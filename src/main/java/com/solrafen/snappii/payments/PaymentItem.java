package com.solrafen.snappii.payments;

import java.math.BigDecimal;

/**
 * One line of a payment: an item, its unit price and quantity.
 */
public class PaymentItem {

    private final String itemId;
    private final BigDecimal price;
    private int quantity = 1;
    private String description;

    public PaymentItem(String itemId, BigDecimal price) {
        this.itemId = itemId;
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public String getItemId() {
        return itemId;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public PaymentItem setDescription(String description) {
        this.description = description;
        return this;
    }

    public PaymentItem setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }
}
