package com.solrafen.snappii.iap;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's Google Play products ("subscriptions", "adRemovalProductId(s)"): subscriptions by
 * product id with their rate, ad-removal products, and how many submissions are free.
 */
public class PurchaseConfig {

    /**
     * A subscription product; of several products of one rate only the first is offered.
     */
    public static class Subscription {
        private final String type;
        private final String productId;
        private final boolean available;

        public Subscription(String type, String productId, boolean available) {
            this.type = type;
            this.productId = productId;
            this.available = available;
        }

        /**
         * "monthly" or "yearly".
         */
        public String getType() {
            return type;
        }

        public String getProductId() {
            return productId;
        }

        public boolean isAvailable() {
            return available;
        }
    }

    /**
     * A one-time product (ad removal).
     */
    public static class Product {
        private final String productId;
        private final boolean available;

        public Product(String productId, boolean available) {
            this.productId = productId;
            this.available = available;
        }

        public String getProductId() {
            return productId;
        }

        public boolean isAvailable() {
            return available;
        }
    }

    private Integer maxFreeSubmissions;
    private String freeSubmissionRate;
    private boolean enforceRegistration;
    private String phone;
    private String email;
    private Map<String, Subscription> subscriptions = new HashMap<>();
    private Map<String, Product> products = new HashMap<>();

    public Set<String> getAllProductIds() {
        return new LinkedHashSet<>(products.keySet());
    }

    public Set<String> getAllSubscriptionIds() {
        return new LinkedHashSet<>(subscriptions.keySet());
    }

    public Subscription getSubscription(String productId) {
        return subscriptions.get(productId);
    }

    public Map<String, Subscription> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(Map<String, Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public void setProducts(Map<String, Product> products) {
        this.products = products;
    }

    public void setMaxFreeSubmissions(Integer maxFreeSubmissions) {
        this.maxFreeSubmissions = maxFreeSubmissions;
    }

    public void setFreeSubmissionRate(String freeSubmissionRate) {
        this.freeSubmissionRate = freeSubmissionRate;
    }

    public void setEnforceRegistration(boolean enforceRegistration) {
        this.enforceRegistration = enforceRegistration;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
