package com.solrafen.snappii.iap;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What Google Play knows about the user: the purchases, and the details of the app's products and
 * subscriptions; isSubscriptionsExpired when the user had subscriptions and has none now.
 */
public class PurchasesInfo {

    public boolean isSubscriptionsExpired;

    private final Map<String, Purchase> purchases = new LinkedHashMap<>();
    private final Map<String, ProductDetails> skuDetails = new LinkedHashMap<>();

    public void addPurchases(List<Purchase> purchaseList) {
        for (Purchase purchase : purchaseList) {
            for (String productId : purchase.getProducts()) {
                purchases.put(productId, purchase);
            }
        }
    }

    public void addSkuDetails(ProductDetails details) {
        skuDetails.put(details.getProductId(), details);
    }

    public List<Purchase> getAllPurchases() {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : purchases.values()) {
            if (!result.contains(purchase)) {
                result.add(purchase);
            }
        }
        return result;
    }

    public List<ProductDetails> getAllSkuDetails() {
        return new ArrayList<>(skuDetails.values());
    }

    public Purchase getPurchase(String productId) {
        return purchases.get(productId);
    }

    public ProductDetails getSkuDetails(String productId) {
        return skuDetails.get(productId);
    }

    /**
     * The product type of a purchase (subs or inapp), from the details of its product.
     */
    public String getPurchaseType(Purchase purchase) {
        for (String productId : purchase.getProducts()) {
            ProductDetails details = skuDetails.get(productId);
            if (details != null) {
                return details.getProductType();
            }
        }
        return BillingClient.ProductType.INAPP;
    }

    public boolean isSubscriptionType(Purchase purchase) {
        return BillingClient.ProductType.SUBS.equals(getPurchaseType(purchase));
    }

    @Override
    public String toString() {
        return "PurchasesInfo{purchases=" + purchases.keySet() + ", details=" + skuDetails.keySet()
                + ", subscriptionsExpired=" + isSubscriptionsExpired + "}";
    }
}
