package testsupport;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.*;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's Play Store (Google Play behind the Billing library) is a host part that Robolectric lacks: this shadow
 * of the billing client's builder hands out a stand-in for it. The stand-in connects, offers each product that the app
 * asks about (titled with its id, at $4.99), answers that nothing was bought, and ends every purchase flow unbought, as
 * when the user leaves the Play Store's purchase screen. (Robolectric can't instrument the library's own client.)
 */
@Implements(BillingClient.Builder.class)
public class ShadowBillingClient {
    /** The products of the purchase flows started, in order. */
    public static final List<String> flows = new ArrayList<>();
    @RealObject
    private BillingClient.Builder builder;
    private PurchasesUpdatedListener purchasesListener;

    @Resetter
    public static void reset() {
        flows.clear();
    }

    @Implementation
    protected BillingClient.Builder setListener(PurchasesUpdatedListener listener) {
        purchasesListener = listener;
        return builder;
    }

    @Implementation
    protected BillingClient build() {
        return new PlayStore(purchasesListener);
    }

    private static class PlayStore extends BillingClient {
        private final PurchasesUpdatedListener purchasesListener;
        private boolean connected;

        PlayStore(PurchasesUpdatedListener purchasesListener) {
            this.purchasesListener = purchasesListener;
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            connected = true;
            post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
        }

        @Override
        public boolean isReady() {
            return connected;
        }

        @Override
        public int getConnectionState() {
            return connected ? ConnectionState.CONNECTED : ConnectionState.CLOSED;
        }

        @Override
        public void endConnection() {
            connected = false;
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            return result(BillingResponseCode.OK);
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
            post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>()));
        }

        @Override
        public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
            post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), new ArrayList<>()));
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
            List<ProductDetails> offered = new ArrayList<>();
            for (Object asked : params.zza()) { // the products asked about: id, type
                QueryProductDetailsParams.Product product = (QueryProductDetailsParams.Product) asked;
                offered.add(details(product.zza(), product.zzb()));
            }
            post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), offered));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            for (Object product : params.zzh()) { // the products to buy
                flows.add(((BillingFlowParams.ProductDetailsParams) product).zza().getProductId());
            }
            post(() -> purchasesListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }

        // What the app doesn't ask of Google Play.

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            throw notPlayed();
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
            throw notPlayed();
        }

        @Override
        public void queryPurchasesAsync(String type, PurchasesResponseListener listener) {
            throw notPlayed();
        }

        @Override
        public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) {
            throw notPlayed();
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            throw notPlayed();
        }

        @Override
        public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
            throw notPlayed();
        }

        @Override
        public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener) {
            throw notPlayed();
        }

        @Override
        public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener listener) {
            throw notPlayed();
        }

        @Override
        public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener listener) {
            throw notPlayed();
        }

        @Override
        public BillingResult showAlternativeBillingOnlyInformationDialog(Activity activity, AlternativeBillingOnlyInformationDialogListener listener) {
            throw notPlayed();
        }

        @Override
        public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener listener) {
            throw notPlayed();
        }

        @Override
        public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener listener) {
            throw notPlayed();
        }

        @Override
        public BillingResult showExternalOfferInformationDialog(Activity activity, ExternalOfferInformationDialogListener listener) {
            throw notPlayed();
        }
    }

    private static ProductDetails details(String id, String type) {
        String price = "{\"formattedPrice\":\"$4.99\",\"priceAmountMicros\":4990000,\"priceCurrencyCode\":\"USD\"";
        String offer = BillingClient.ProductType.SUBS.equals(type)
                ? "\"subscriptionOfferDetails\":[{\"basePlanId\":\"base\",\"offerIdToken\":\"offer-" + id + "\",\"offerTags\":[],"
                + "\"pricingPhases\":[" + price + ",\"billingPeriod\":\"P1M\",\"recurrenceMode\":1,\"billingCycleCount\":0}]}]"
                : "\"oneTimePurchaseOfferDetails\":" + price + "}";
        try {
            Constructor<ProductDetails> make = ProductDetails.class.getDeclaredConstructor(String.class);
            make.setAccessible(true);
            return make.newInstance("{\"productId\":\"" + id + "\",\"type\":\"" + type + "\",\"title\":\"" + id + "\",\"name\":\"" + id
                    + "\",\"description\":\"\",\"skuDetailsToken\":\"token-" + id + "\"," + offer + "}");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static UnsupportedOperationException notPlayed() {
        return new UnsupportedOperationException("not played by the Play Store stand-in");
    }
}
