/*
 * Wraps the Play Billing client to set up a connection, launch subscription purchases, check that
 * purchases carry a valid RSA signature, acknowledge them, and gather owned subscriptions and
 * product details into a PurchasesInfo. startSetup must run first, because it creates the billing
 * client that every later call uses, and it registers this object as the purchase listener.
 * updatePurchaseInfo or queryPurchasedAsync then chains three asynchronous steps: current
 * subscriptions, the purchase history when no verified subscription is found, and product details,
 * before handing the filled PurchasesInfo to the caller on the UI thread. Static helpers read the
 * application-wide PurchasesInfo to answer ownership and trial questions and to fill purchase
 * placeholders in message text.
 */
package com.solrafen.snappii.iap;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.AppInfo;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Because startSetup passes this object to the client builder as its listener, the outcome of
 * every billing flow comes back through onPurchasesUpdated.
 */
public class PurchaseHelper implements PurchasesUpdatedListener {
    // Is debug logging enabled?
    private boolean mDebugLog = true;
    /**
     * Sorts purchases by ascending purchase state, so the first element of a sorted list has the
     * lowest state number.
     */
    private static final Comparator SUBSCRIPTION_STATE_COMPARATOR = (Comparator<Purchase>) (o1, o2) -> o1.getPurchaseState() - o2.getPurchaseState();

    /**
     * Created in startSetup and set back to null when the service disconnects, so calls made
     * before setup or after a disconnect have no client to use.
     */
    private BillingClient mService;

    /**
     * Holds the application context, which startSetup passes to the client builder and whose
     * package name the setup callback reads; dispose clears it.
     */
    private Context mContext;

    /**
     * Set only after a successful setup callback; a second startSetup call throws while it is
     * true.
     */
    private boolean mSetupDone = false;

    /**
     * Checked by checkNotDisposed and by the setup callback, which ignores a late connection
     * result while it is true.
     */
    private boolean mDisposed = false;

    private boolean mDisposeAfterAsync = false;

    /**
     * Both flags are set during setup: the first from the connection result, the second from the
     * subscriptions feature check.
     */
    private boolean mSubscriptionsSupported = false;
    private boolean mSubscriptionUpdateSupported = false;

    /**
     * Read under mAsyncInProgressLock by disposeWhenFinished to choose between disposing now and
     * deferring the disposal.
     */
    private boolean mAsyncInProgress = false;

    private final Object mAsyncInProgressLock = new Object();

    private String mAsyncOperation = "";

    /**
     * Receives the outcome of the most recent launchPurchaseFlow; onPurchasesUpdated checks it for
     * null before each call.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * Base64 text of an X.509-encoded RSA public key, decoded again on every signature check.
     */
    private String mSignatureBase64 = null;

    private boolean isSubscriptionsExpired = false;

    /**
     * Keeps the application context rather than the one passed in, so the helper does not hold on
     * to an activity that passes itself here.
     */
    public PurchaseHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
        logDebug("IAB helper created.");
    }

    // Checks that the helper was not disposed; throws if otherwise.
    private void checkNotDisposed() {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    /**
     * Looks in the product ids first and in the subscription ids only on a miss; a null id set
     * counts as not containing the sku.
     */
    public static boolean containsInPurchaseConfig(PurchaseConfig purchaseConfig, String sku) {
        boolean retBool = false;
        Set<String> allProductIds = purchaseConfig.getAllProductIds();
        Set<String> allSubscriptionIds = null;
        if (allProductIds != null) {
            retBool = allProductIds.contains(sku);
        }
        if (!retBool) {
            allSubscriptionIds = purchaseConfig.getAllSubscriptionIds();
            if (allSubscriptionIds != null) {
                retBool = allSubscriptionIds.contains(sku);
            }
        }
        return retBool;
    }

    /**
     * Builds one query entry per id and tags each entry as a subscription (SUBS), whatever set the
     * ids came from; the set's iteration order decides the list order.
     */
    private List getListForQuery(Set<String> skuArray) {
        List<String> skuList = new ArrayList<>(skuArray);
        List products = new ArrayList<QueryProductDetailsParams.Product>();
        for (String sku : skuList) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();
            products.add(product);
        }
        return products;
    }

    /**
     * Maps a result code to "code:text" using two tables: non-negative billing codes index the
     * first table, and codes of -1000 or below index the second by their distance from -1000.
     */
    public static String getResponseDesc(int code) {
        String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/" +
                "3:Billing Unavailable/4:Item unavailable/" +
                "5:Developer Error/6:Error/7:Item Already Owned/" +
                "8:Item not owned").split("/");
        String[] iabhelper_msgs = ("0:OK/-1001:Remote exception during initialization/" +
                "-1002:Bad response received/" +
                "-1003:Purchase signature verification failed/" +
                "-1004:Send intent failed/" +
                "-1005:User cancelled/" +
                "-1006:Unknown purchase response/" +
                "-1007:Missing token/" +
                "-1008:Unknown error/" +
                "-1009:Subscriptions not available/" +
                "-1010:Invalid consumption attempt").split("/");

        // For example, -1003 gives index 3 and "-1003:Purchase signature verification failed",
        // while -1012 gives index 12, past the 11 entries, and so "-1012:Unknown IAB Helper
        // Error"; a billing code of 9 gives "9:Unknown".
        if (code <= -1000) {
            int index = -1000 - code;
            if (index >= 0 && index < iabhelper_msgs.length) return iabhelper_msgs[index];
            else return String.valueOf(code) + ":Unknown IAB Helper Error";
        } else if (code < 0 || code >= iab_msgs.length)
            return String.valueOf(code) + ":Unknown";
        else
            return iab_msgs[code];
    }

    /**
     * Returns -1 when there is no info or no subscription, otherwise the state of the first
     * subscription after sorting; for example, subscriptions in states 2 and 1 sort to [1, 2] and
     * the result is 1.
     */
    static int getSubscriptionStatus(PurchasesInfo purchasesInfo) {
        if (purchasesInfo == null) {
            return -1;
        }
        ImmutableList<Purchase> subscriptions = getSubscriptions(purchasesInfo);
        int state = -1;
        if (subscriptions != null && !subscriptions.isEmpty()) {
            state = subscriptions.get(0).getPurchaseState();
        }
        // The value 3 is not a billing state; it is produced here only when no subscription
        // purchase exists but the history query found earlier subscriptions.
        if (state == -1 && purchasesInfo.isSubscriptionsExpired) {
            state = 3;
        }
        return state;
    }

    /**
     * Turns the status number into text: 1 is "purchased", 2 "refunded", 3 "expired", and anything
     * else, including -1, stays "not purchased".
     */
    public static String getSubscriptionStatusString() {
        PurchasesInfo purchasesInfo = SnappiiApplication.getInstance().getPurchasesInfo();
        String state = "not purchased";
        switch (getSubscriptionStatus(purchasesInfo)) {
            case 1:
                state = "purchased";
                break;
            case 2:
                state = "refunded";
                break;
            case 3:
                state = "expired";
                break;
        }
        return state;
    }

    /**
     * Returns null when the info is null or holds no purchases at all, but an empty list when
     * purchases exist and none of them is typed as a subscription.
     */
    private static ImmutableList<Purchase> getSubscriptions(PurchasesInfo purchasesInfo) {
        if (purchasesInfo != null) {
            List<Purchase> all = purchasesInfo.getAllPurchases();
            if (!all.isEmpty()) {
                return FluentIterable.from(all)
                        .filter(purchase -> purchase != null && BillingClient.ProductType.SUBS.equals(purchasesInfo.getPurchaseType(purchase)))
                        .toSortedList(SUBSCRIPTION_STATE_COMPARATOR);
            }
        }
        return null;
    }

    /**
     * Keeps the input order and drops null entries as well as any purchase whose signature does
     * not check out, logging a warning for each one dropped; a null list yields an empty list.
     */
    private List<Purchase> verifiedPurchases(List<Purchase> purchases) {
        List<Purchase> verified = new ArrayList<>();
        if (purchases == null) {
            return verified;
        }
        for (Purchase purchase : purchases) {
            if (purchase != null && verifyPurchaseSignature(purchase)) {
                verified.add(purchase);
            } else {
                Timber.w("Purchase signature verification failed");
            }
        }
        return verified;
    }

    /**
     * Verifies the SHA1withRSA signature of the purchase's original JSON with the configured
     * public key; an empty key or an empty signature fails at once without any crypto work.
     */
    private boolean verifyPurchaseSignature(Purchase purchase) {
        String signature = purchase.getSignature();
        if (StringUtils.isEmpty(mSignatureBase64) || StringUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // Malformed Base64 here or in the signature raises IllegalArgumentException, and a bad
            // key spec raises a GeneralSecurityException; the catch below turns both into a failed
            // check.
            byte[] keyBytes = Base64.decode(mSignatureBase64, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            // The signature covers the exact bytes of the original JSON, so the text is encoded as
            // UTF-8 before it is fed to the verifier.
            verifier.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Timber.e(e, "Purchase signature check error");
            return false;
        }
    }

    /**
     * Only purchases in the purchased state that have not yet been acknowledged are sent for
     * acknowledgment; pending or already acknowledged purchases are left as they are.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                acknowledgePurchase(purchase.getPurchaseToken());
            }
        }
    }

    /**
     * Treats any one-time (INAPP) product in the purchased state as the ad-removal purchase.
     */
    public static boolean isAdRemovePurchased() {
        return isPurchasedByType(BillingClient.ProductType.INAPP);
    }

    /**
     * IAP counts as enabled once the application holds a PurchasesInfo, which a completed
     * inventory query provides.
     */
    public static boolean isEnabledIap() {
        return SnappiiApplication.getInstance().getPurchasesInfo() != null;
    }

    /**
     * True when at least one stored purchase has the given type, as recorded by PurchasesInfo, and
     * is in the purchased state; with no PurchasesInfo the answer is false.
     */
    private static boolean isPurchasedByType(final String type) {
        PurchasesInfo purchasesInfo = SnappiiApplication.getInstance().getPurchasesInfo();
        boolean purchased = false;
        if (purchasesInfo != null) {
            List<Purchase> purchaseList = FluentIterable.from(purchasesInfo.getAllPurchases())
                    .filter(new Predicate<Purchase>() {
                        @Override
                        public boolean apply(Purchase purchase) {
                            return purchase != null &&
                                    type.equals(purchasesInfo.getPurchaseType(purchase)) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
                        }
                    })
                    .toList();
            purchased = !purchaseList.isEmpty();
        }
        return purchased;
    }

    /**
     * For example, with IAP enabled and no purchased subscription, an anonymous user gets true
     * even during an active trial, while a signed-in user gets true only when no unexpired trial
     * is active.
     */
    public static boolean isSubscriptionNotPurchasedAndTrialExpired() {
        return isEnabledIap() && !isSubscriptionPurchased() && (SnappiiApplication.getInstance().getUserInfo().isAnonymous() || !isTrialEnabledAndNotExpired());
    }

    public static boolean isSubscriptionPurchased() {
        return isPurchasedByType(BillingClient.ProductType.SUBS);
    }

    /**
     * Returns false when no app module is loaded, so a missing module never reports an expired
     * trial.
     */
    public static boolean isTrialEnabledAndExpired() {
        SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
        if (appModule == null) {
            return false;
        }
        return isTrialEnabledAndExpired(appModule.getAppInfo());
    }

    /**
     * Needs the IAP block to be present and active; an inactive trial counts neither as expired
     * nor as running.
     */
    public static boolean isTrialEnabledAndExpired(AppInfo appInfo) {
        AppInfo.IAP iapInfo = appInfo == null ? null : appInfo.getIap();
        return iapInfo != null && iapInfo.isActive() && iapInfo.isTrialExpired();
    }

    public static boolean isTrialEnabledAndNotExpired() {
        SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
        if (appModule == null) {
            return false;
        }
        return isTrialEnabledAndNotExpired(appModule.getAppInfo());
    }

    public static boolean isTrialEnabledAndNotExpired(AppInfo appInfo) {
        AppInfo.IAP iapInfo = appInfo == null ? null : appInfo.getIap();
        return iapInfo != null && iapInfo.isActive() && !iapInfo.isTrialExpired();
    }

    /**
     * Logs the count and then passes each purchase to handlePurchase for acknowledgment.
     */
    private void processPurchases(List<Purchase> purchases) {
        if (purchases != null) {
            Timber.d("processPurchases: " + purchases.size() + " purchase(s)");
        } else {
            Timber.d("processPurchases: with no purchases");
        }
        for (Purchase purchase : purchases) {
            handlePurchase(purchase);
        }
    }

    /**
     * Replaces placeholders written as <product.sku.prop> and <currentSubscription.prop> in the
     * message; text is returned unchanged when there is no config, purchase config or
     * PurchasesInfo.
     */
    public static String replacePurchasesInfo(String message) {
        Pattern p = Pattern.compile("<([^<>]+)>");
        Matcher m = p.matcher(message);
        Config config = SnappiiApplication.getConfig();
        if (config == null) {
            return message;
        }
        PurchaseConfig purchaseConfig = config.getPurchaseConfig();
        PurchasesInfo purchasesInfo = SnappiiApplication.getInstance().getPurchasesInfo();
        if (purchasesInfo == null || purchaseConfig == null) {
            return message;
        }
        Map<String, String> replaceMapInfo = new HashMap<String, String>();
        while (m.find()) {
            String fullValue = m.group(0);
            // The tag body is split on dots, so a sku that itself contains dots is rebuilt below
            // from all the middle pieces.
            String[] values = m.group(1).split("\\.");
            if (fullValue.startsWith("<product.")) {
                String sku = null;
                String propName = null;
                // For example, <product.com.app.pro.price> splits into five pieces, giving sku
                // "com.app.pro" and property "price"; <product.gold.name> gives sku "gold";
                // <product.gold>, with two pieces, is skipped and left in the text.
                if (values.length > 3) {
                    sku = StringUtils.join(Arrays.copyOfRange(values, 1, values.length - 1), ".");
                    propName = values[values.length - 1];
                } else if (values.length == 3) {
                    sku = values[1];
                    propName = values[2];
                } else {
                    continue;
                }
                ProductDetails skuDetails = purchasesInfo.getSkuDetails(sku);
                String inAppPrice = Utils.getPriceFromProductDetails(skuDetails);
                // A property name not listed below puts no entry, so that tag stays in the text as
                // written.
                if (skuDetails != null) {
                    if ("price".equals(propName) || "localizedPrice".equals(propName)) {
                        replaceMapInfo.put(fullValue, inAppPrice);
                    } else if ("name".equals(propName)) {
                        replaceMapInfo.put(fullValue, skuDetails.getTitle());

                    } else if ("description".equals(propName)) {
                        replaceMapInfo.put(fullValue, skuDetails.getDescription());

                    } else if ("subscriptionRate".equals(propName)) {
                        replaceMapInfo.put(fullValue, skuDetails.getProductType());

                    } else if ("purchaseDate".equals(propName)
                            || "expirationDate".equals(propName)) {
                        replaceMapInfo.put(fullValue, "");
                    }

                } else {
                    // A sku with no loaded product details is replaced with this fixed apology
                    // text, whatever property was asked for.
                    replaceMapInfo.put(fullValue, "I'm sorry but you do not have purchased products");
                }
            }
            // Uses the first subscription after sorting by state, which getSubscriptionStatus also
            // uses for its result.
            if (fullValue.startsWith("<currentSubscription.")) {
                String typeProp = values[1];
                ImmutableList<Purchase> subscriptions = getSubscriptions(purchasesInfo);
                String replaceValue = "I'm sorry but you do not have purchased subscriptions";
                if (subscriptions != null && !subscriptions.isEmpty()) {
                    Purchase subscriptionPurchase = subscriptions.get(0);
                    // Only the first sku of the purchase is used to find its details and its
                    // config entry.
                    String sku = subscriptionPurchase.getSkus().get(0);

                    ProductDetails skuDetails = purchasesInfo.getSkuDetails(sku);
                    String inAppPrice = Utils.getPriceFromProductDetails(skuDetails);
                    // The purchase time in milliseconds is the base for both dates below; the
                    // expiration is derived from it and is not read from the store.
                    Calendar purchaseDateCalendar = Calendar.getInstance();
                    purchaseDateCalendar.setTime(new Date(subscriptionPurchase.getPurchaseTime()));

                    Calendar expirationDateCalendar = Calendar.getInstance();
                    expirationDateCalendar.setTime(purchaseDateCalendar.getTime());
                    // A subscription whose config type is "monthly" expires one month after
                    // purchase; every other type is treated as yearly, so one year is added.
                    PurchaseConfig.Subscription subscription = purchaseConfig.getSubscription(sku);
                    if ("monthly".equals(subscription.getType())) {
                        expirationDateCalendar.add(Calendar.MONTH, 1);
                    } else {
                        expirationDateCalendar.add(Calendar.YEAR, 1);
                    }

                    // The subscriptionRate property yields the formatted price, the same value as
                    // price; an unknown property skips the put, so the tag stays in the text.
                    if ("price".equals(typeProp) || "localizedPrice".equals(typeProp)) {
                        replaceValue = inAppPrice;
                    } else if ("name".equals(typeProp)) {
                        replaceValue = skuDetails.getTitle();
                    } else if ("description".equals(typeProp)) {
                        replaceValue = skuDetails.getDescription();
                    } else if ("subscriptionRate".equals(typeProp)) {
                        replaceValue = inAppPrice;
                    } else if ("purchaseDate".equals(typeProp)) {
                        replaceValue = DateTimeUtils.convertDateToLocalString(purchaseDateCalendar.getTime(), DataType.DATETIME);
                    } else if ("expirationDate".equals(typeProp)) {
                        replaceValue = DateTimeUtils.convertDateToLocalString(expirationDateCalendar.getTime(), DataType.DATETIME);
                    } else {
                        continue;
                    }
                }
                replaceMapInfo.put(fullValue, replaceValue);
            }
        }
        // Each distinct tag is replaced in every place it occurs, because the map holds one entry
        // per tag text and String.replace changes all matches.
        String res = message;
        for (Map.Entry<String, String> entry : replaceMapInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            Timber.d("Replace: " + key + ":" + value);
            res = res.replace(key, value);
        }
        return res;
    }

    /**
     * Sends the acknowledgment through the connected client; the callback only logs the response
     * code, so a failed acknowledgment is not retried here.
     */
    public void acknowledgePurchase(String purchaseToken) {
        Timber.d("acknowledgePurchase");
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        mService.acknowledgePurchase(acknowledgePurchaseParams,
                billingResult -> {
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    Timber.d("acknowledgePurchase: " + responseCode + " " + debugMessage);
                }
        );
    }

    /**
     * Clears the context and ends the connection only when the client is ready.
     */
    public void dispose() {
        mContext = null;
        if (mService != null && mService.isReady()) {
            Timber.d("BillingClient can only be used once -- closing connection");
            mService.endConnection();
        }
    }

    /**
     * Uses the same lock as the in-progress flag, so the choice between disposing now and setting
     * the deferred flag sees a consistent value.
     */
    public void disposeWhenFinished() {
        synchronized (mAsyncInProgressLock) {
            if (mAsyncInProgress) {
                logDebug("Will dispose after async operation finishes.");
                mDisposeAfterAsync = true;
            } else {
                dispose();
            }
        }
    }

    // Enables or disable debug logging through LogCat.
    public void enableDebugLogging(boolean enable) {
        checkNotDisposed();
        mDebugLog = enable;
    }

    /**
     * Launches a subscription purchase for the given product details; the result does not come
     * back from this call but arrives later in onPurchasesUpdated, which reports it to the
     * listener stored at the end.
     */
    public void launchPurchaseFlow(Activity act, ProductDetails productDetails, OnIabPurchaseFinishedListener mPurchaseListener) throws IabAsyncInProgressException {
        if (!mService.isReady()) {
            Timber.e("launchBillingFlow: BillingClient is not ready");
        }
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
        // Only the first offer token is used.
        String subscriptionOfferToken = subscriptionOfferDetailsList.get(0).getOfferToken();
        // The billing flow takes a list of product entries; here it holds just the one product
        // paired with its chosen offer token.
        ImmutableList productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(subscriptionOfferToken)
                                .build()
                );
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        // Launch the billing flow
        BillingResult billingResult = mService.launchBillingFlow(act, billingFlowParams);
        Timber.d("launchBillingFlow: BillingResponse " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        // The listener is stored after the launch call returns, and onPurchasesUpdated later reads
        // this field to report the outcome.
        this.mPurchaseListener = mPurchaseListener;
    }

    /**
     * Forwards an empty extra-data string to the five-argument overload.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, requestCode, listener, ""
        );
    }

    // Does nothing.
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
    }

    void logDebug(String msg) {
        if (mDebugLog) Timber.d(msg);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Timber.d("onPurchasesUpdated: " + responseCode + " " + debugMessage);
        IabResult result;
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // An OK response with no list is reported as a bad response (-1002) and nothing is
                // acknowledged.
                if (purchases == null) {
                    Timber.e("onPurchasesUpdated: null purchase list");
                    result = new IabResult(-1002, "Null data in IAB result");
                    if (mPurchaseListener != null) {
                        mPurchaseListener.onIabPurchaseFinished(result, null);
                    }
                    return;
                } else {
                    // If some purchases fail the signature check they are dropped, and the caller
                    // gets only the verified ones.
                    List<Purchase> verified = verifiedPurchases(purchases);
                    // The flow counts as failed only when every purchase failed the check; an OK
                    // response with an empty list still reports success with an empty list.
                    if (verified.isEmpty() && !purchases.isEmpty()) {
                        result = new IabResult(-1003, "Purchase signature verification failed");
                        if (mPurchaseListener != null) {
                            mPurchaseListener.onIabPurchaseFinished(result, null);
                        }
                        return;
                    }
                    logDebug("Successful obtained purchases");
                    result = new IabResult(0, "Success");
                    // The listener hears about the verified purchases before processPurchases
                    // sends their acknowledgments.
                    if (mPurchaseListener != null) {
                        mPurchaseListener.onIabPurchaseFinished(result, verified);
                    }
                    processPurchases(verified);
                }
                return;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                Timber.i("onPurchasesUpdated: User canceled the purchase");
                result = new IabResult(-1005, "User cancelled");
                if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, null);
                return;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Timber.i("onPurchasesUpdated: The user already owns this item");
                // -1012 and -1013 lie past the end of the helper message table, so getResponseDesc
                // describes them as unknown helper errors.
                result = new IabResult(-1012, "Item already owned");
                if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, null);
                return;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Timber.e("onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                result = new IabResult(-1013, "Developer error");
                if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, null);
                return;
            default:
                Timber.e("Unknown purchase error");
                result = new IabResult(-1008, "Unknown error");
                if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, null);
        }
    }

    /**
     * The product id set is not used for a query of its own here; it is passed on to
     * querySKUDetailsAsync together with the subscription ids and the listener.
     */
    public void queryPurchasedAsync(final Set<String> productSkus, final Set<String> subscriptionSkus, final QueryInventoryFinishedListener listener) {
        if (!mService.isReady()) {
            Timber.e("queryPurchases: BillingClient is not ready");
        }
        Timber.d("queryPurchases: SUBS");
        final PurchasesInfo purchasesInfo = new PurchasesInfo();
        mService.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                (billingResult, purchaseList) -> {
                    int responseCode = billingResult.getResponseCode();
                    // Any response other than OK is treated like an empty result, so the history
                    // check below also runs when this query fails.
                    List<Purchase> verifiedList = responseCode == BillingClient.BillingResponseCode.OK
                            ? verifiedPurchases(purchaseList) : new ArrayList<>();
                    // With verified active subscriptions the expired flag is cleared, the
                    // purchases are stored and acknowledged, and the chain moves straight to the
                    // product details query.
                    if (responseCode == BillingClient.BillingResponseCode.OK && !verifiedList.isEmpty()) {
                        purchasesInfo.isSubscriptionsExpired = false;
                        purchasesInfo.addPurchases(verifiedList);
                        processPurchases(verifiedList);
                        querySKUDetailsAsync(productSkus, subscriptionSkus, listener, purchasesInfo);
                    } else {
                        // No active subscriptions: check the history to detect expired ones
                        mService.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                                (billingResult1, purchaseList1) -> {
                                    // A failed history query is only logged; the expired flag then
                                    // stays at its default and the details query still runs.
                                    int responseCode1 = billingResult1.getResponseCode();
                                    if (responseCode1 == BillingClient.BillingResponseCode.OK) {
                                        Timber.d("purchaseList history");
                                        // Any subscription found in the history while none is
                                        // active marks the subscriptions as expired, which
                                        // getSubscriptionStatus reports as state 3.
                                        if (!purchaseList1.isEmpty()) {
                                            purchasesInfo.isSubscriptionsExpired = true;
                                        }
                                    } else {
                                        Timber.e("queryPurchaseHistoryAsync error");
                                    }
                                    // The details query runs on both paths, so the listener is
                                    // always answered exactly once through querySKUDetailsAsync.
                                    querySKUDetailsAsync(productSkus, subscriptionSkus, listener, purchasesInfo);
                                });
                    }
                }
        );
    }

    /**
     * Queries details for the subscription ids, stores each returned product in the given
     * PurchasesInfo and posts the result to the listener on the UI thread; every response code
     * ends in one callback.
     */
    public void querySKUDetailsAsync(final Set<String> productSkus, final Set<String> subscriptionSkus, final QueryInventoryFinishedListener listener, PurchasesInfo purchasesInfo) {
        // Only the subscription ids are queried, each tagged as SUBS by getListForQuery.
        List gList = getListForQuery(subscriptionSkus);
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(gList)
                        .build();
        mService.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, productDetailsList) -> {
                    Runnable runnable;
                    IabResult result;
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    switch (responseCode) {
                        case BillingClient.BillingResponseCode.OK:
                            Timber.i("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                            // The expected count is the number of requested subscription ids; a
                            // mismatch is only logged and the query is still reported as
                            // successful.
                            int expectedSkuSize = subscriptionSkus.size();
                            if (productDetailsList == null) {
                                Timber.e("onSkuDetailsResponse: Expected " +
                                        expectedSkuSize + ", Found null SkuDetails. " +
                                        "Check to see if the SKUs you requested are " +
                                        "correctly published in the Google Play Console.");
                            } else {
                                Map<String, ProductDetails> skuDetailsMap = new HashMap();
                                for (ProductDetails productDetails : productDetailsList) {
                                    skuDetailsMap.put(productDetails.getProductId(), productDetails);
                                    purchasesInfo.addSkuDetails(productDetails);
                                }
                                // Counting distinct product ids through the map means a product
                                // returned twice is counted once.
                                int foundSkuSize = skuDetailsMap.size();
                                if (foundSkuSize == expectedSkuSize) {
                                    Timber.i("onSkuDetailsResponse: Found " +
                                            foundSkuSize + " SkuDetails");
                                } else {
                                    Timber.e("onSkuDetailsResponse: Expected " +
                                            expectedSkuSize + ", Found " + foundSkuSize + " SkuDetails. " +
                                            "Check to see if the SKUs you requested are correctly " +
                                            "published in the Google Play Console.");

                                }
                            }
                            // Success is reported even when the list was null, in which case the
                            // PurchasesInfo holds no product details.
                            result = new IabResult(0, "Inventory refresh successful.");
                            runnable = () -> listener.onQueryInventoryFinished(result, purchasesInfo);
                            break;
                        case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                        case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        case BillingClient.BillingResponseCode.ERROR:
                            Timber.e("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                            // Errors use billing code 6 and cancellation uses code 1, matching the
                            // "Error" and "User Canceled" entries in getResponseDesc's first
                            // table.
                            result = new IabResult(6, "Inventory refresh error.");
                            runnable = () -> listener.onQueryInventoryFinished(result, purchasesInfo);
                            break;
                        case BillingClient.BillingResponseCode.USER_CANCELED:
                            Timber.i("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                            result = new IabResult(1, "Inventory refresh user cancelled.");
                            runnable = () -> listener.onQueryInventoryFinished(result, purchasesInfo);
                            break;
                        case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                        case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                        case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                        default:
                            Timber.e("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                            result = new IabResult(6, "Inventory refresh error.");
                            runnable = () -> listener.onQueryInventoryFinished(result, purchasesInfo);
                            break;
                    }

                    // Each branch assigns its own runnable, and posting it here moves the listener
                    // call onto the UI thread whichever thread ran this callback.
                    Utils.callOnUIThread(runnable);

                });

    }

    /**
     * Throws if the helper is disposed or already set up; the listener is always called on the UI
     * thread, with code 0 for success, -1001 for a failed connection and 3 for a lost service.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        logDebug("Starting in-app billing setup.");
        // enablePendingPurchases lets pending purchases be delivered to onPurchasesUpdated, where
        // handlePurchase skips them until they reach the purchased state.
        mService = BillingClient.newBuilder(mContext).setListener(this).enablePendingPurchases().build();
        BillingClientStateListener backgroundListener = new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the client here makes the later setup callback return early, and every
                // call that uses the client afterwards has none until startSetup runs again.
                logDebug("Billing service disconnected.");
                mService = null;
                if (listener != null) {
                    Utils.callOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
                        }
                    });
                }
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A connection result that arrives after disposal is ignored and the listener is
                // not called.
                if (mDisposed) {
                    Timber.e("onServiceConnected when service is disposed");
                    return;
                }
                if (mService == null) {
                    return;
                }
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                // Any connection failure is reported as -1001 and clears both support flags before
                // returning, so mSetupDone stays false.
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    if (listener != null) {
                        Utils.callOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onIabSetupFinished(new IabResult(-1001, "RemoteException while setting up in-app billing."));
                            }
                        });
                    }
                    mSubscriptionsSupported = false;
                    mSubscriptionUpdateSupported = false;
                    Timber.e(debugMessage);
                    return;
                }
                // Subscriptions are taken as supported once the connection succeeds; the feature
                // check below sets only the update flag.
                mSubscriptionsSupported = true;
                String packageName = mContext.getPackageName();
                BillingResult subscriptionsResult = mService.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                int subscriptionsRequest = subscriptionsResult.getResponseCode();
                if (subscriptionsRequest == BillingClient.BillingResponseCode.OK) {
                    logDebug("Subscription re-signup AVAILABLE.");
                    mSubscriptionUpdateSupported = true;
                } else {
                    logDebug("Subscription re-signup not available.");
                    mSubscriptionUpdateSupported = false;
                }
                // Set just before the success callback, so a listener that calls startSetup again
                // gets the already-set-up exception.
                mSetupDone = true;
                if (listener != null) {
                    Utils.callOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
                        }
                    });
                }
            }
        };
        mService.startConnection(backgroundListener);
    }

    /**
     * Returns the available, unowned subscriptions keyed by their config type; for example, with
     * config entries a monthly and b yearly, details for both and a purchased, the result is
     * {"yearly": details of b}.
     */
    public Map<String, ProductDetails> subscriptionsNotOwnedUser(PurchasesInfo purchasesInfo, PurchaseConfig purchaseConfig) {
        Map<String, ProductDetails> res = new HashMap<String, ProductDetails>();
        if (purchasesInfo != null && purchaseConfig != null) {
            Map<String, PurchaseConfig.Subscription> subscriptionsConfig = purchaseConfig.getSubscriptions();
            if (subscriptionsConfig != null && !subscriptionsConfig.isEmpty()) {
                List<ProductDetails> details = purchasesInfo.getAllSkuDetails();
                for (ProductDetails detail : details) {
                    if (detail != null) {
                        String key = detail.getProductId();
                        if (subscriptionsConfig.containsKey(key)) {
                            PurchaseConfig.Subscription subscription = subscriptionsConfig.get(key);
                            if (subscription.isAvailable()) {
                                Purchase purchase = purchasesInfo.getPurchase(key);
                                boolean isPurchased = purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
                                if (!isPurchased) {
                                    // Two unowned subscriptions of the same type share a key, so
                                    // the one seen later in the details list replaces the earlier
                                    // one.
                                    res.put(subscription.getType(), detail);
                                }
                            }
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Reads both id sets from the current config; with no config or no purchase config both stay
     * null before the query starts.
     */
    public void updatePurchaseInfo(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        Config config = SnappiiApplication.getConfig();
        Set<String> productIds = null;
        Set<String> subscriptionIds = null;
        if (config != null && config.getPurchaseConfig() != null) {
            final PurchaseConfig purchaseCfg = config.getPurchaseConfig();
            productIds = purchaseCfg.getAllProductIds();
            subscriptionIds = purchaseCfg.getAllSubscriptionIds();
        }

        // The listener is answered asynchronously at the end of the chain that queryPurchasedAsync
        // starts.
        queryPurchasedAsync(productIds, subscriptionIds, listener);
    }


    // Callback for when a purchase is finished
    public interface OnIabPurchaseFinishedListener {
        // The listener interface for when a purchase finishes.
        public void onIabPurchaseFinished(IabResult result, List<Purchase> purchase);
    }

    // Exception thrown when trying to perform an async operation while an async operation is already in progress.
    public static class IabAsyncInProgressException extends Exception {
        /**
         * Carries only the message text, passed to the Exception superclass.
         */
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }


    // Listener to be notified when setup completes
    public interface OnIabSetupFinishedListener {
        /**
         * The listener interface for when setup process is complete.
         */
        public void onIabSetupFinished(IabResult result);
    }


    /**
     * Receives the result of the inventory chain together with the PurchasesInfo it filled, on the
     * UI thread.
     */
    public interface QueryInventoryFinishedListener {
        // A callback for when the list of owned products is ready.
        public void onQueryInventoryFinished(IabResult result, PurchasesInfo inv);
    }

}
