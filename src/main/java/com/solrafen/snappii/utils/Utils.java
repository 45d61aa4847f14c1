package com.solrafen.snappii.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.billingclient.api.ProductDetails;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.LocalizationProvider;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.AvailableForSubscribers;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.iap.PurchaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import timber.log.Timber;

public class Utils {
    /** Device values a formula or a filter may name. */
    public static final String[] DEVICE_VALUES = {"<device.id>", "<device.type>", "<device.model>", "<device.osVersion>"};
    /** Device type sent to the server with push registrations: Android. */
    public static final int DEVICE_TYPE_ANDROID = 2;
    private static final long DOUBLE_CLICK_INTERVAL = 1000L;
    private static String deviceId;

    public static void callOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * @return false while the last click is less than a second ago
     */
    public static boolean canPreformSecondClick(long lastClickTime) {
        return Math.abs(System.currentTimeMillis() - lastClickTime) >= DOUBLE_CLICK_INTERVAL;
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationId);
        }
    }

    /**
     * An activity started without a loaded config (the process was restarted) cannot show
     * anything: the app is started again from its launcher and the activity finishes.
     *
     * @return true when the activity was finished
     */
    public static boolean checkConfigAndGoodbye(Activity activity) {
        if (SnappiiApplication.getConfig() != null) {
            return false;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
        return true;
    }

    public static String checkStringForNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * "1234.5" -> "1,234.50".
     */
    public static String convertBigDecimalToCurrency(String value) {
        BigDecimal number = parseDecimal(value);
        return number == null ? "" : getCurrencyFromBigDecimal(number);
    }

    public static String getApplicationName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return packageManager.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
            return "";
        }
    }

    /**
     * "$1,234.50" -> "1234.50": the plain number a currency input edits.
     */
    public static String getBigDecimalFromCurrency(String value) {
        BigDecimal number = parseDecimal(value);
        return number == null ? "" : number.toPlainString();
    }

    public static String getBuildVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
            return "";
        }
    }

    public static String getCurrencyFromBigDecimal(BigDecimal value) {
        DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(value == null ? BigDecimal.ZERO : value.setScale(2, RoundingMode.HALF_UP));
    }

    /**
     * The device's id (Android id, else an id made once and kept in the preferences).
     */
    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            Context context = SnappiiApplication.getContext();
            String androidId = context != null ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
            if (androidId != null && !androidId.isEmpty()) {
                deviceId = androidId;
            } else if (context != null) {
                SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
                deviceId = prefs.getString("deviceId", null);
                if (deviceId == null) {
                    deviceId = guid();
                    prefs.edit().putString("deviceId", deviceId).apply();
                }
            } else {
                return guid();
            }
        }
        return deviceId;
    }

    public static int getDeviceType() {
        return DEVICE_TYPE_ANDROID;
    }

    /**
     * The app's localized text of the key (LocalizationProvider of the loaded app), else the key.
     */
    public static String getLocalString(String key) {
        return getLocalString(key, key);
    }

    public static String getLocalString(String key, String defaultValue) {
        SnappiiApplication application = SnappiiApplication.getInstance();
        LocalizationProvider provider = application != null ? application.getLocalizationProvider() : null;
        String text = provider != null && key != null ? provider.getString(key) : null;
        return text != null ? text : defaultValue;
    }

    /**
     * The app's localized text of the key, else the string resource.
     */
    public static String getLocalString(Context context, String key, int defaultResId) {
        String text = getLocalString(key, null);
        return text != null ? text : context.getString(defaultResId);
    }

    /**
     * The app's localized text of the key, else the string resource, formatted with the arguments.
     */
    public static String getLocalString(Context context, String key, int defaultResId, Object... formatArgs) {
        String text = getLocalString(key, null);
        return text != null ? String.format(text, formatArgs) : context.getString(defaultResId, formatArgs);
    }

    public static int getPixelsFromDp(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * The formatted price of a product: its one-time price, or the first price of its first
     * subscription offer.
     */
    public static String getPriceFromProductDetails(ProductDetails details) {
        if (details == null) {
            return "";
        }
        ProductDetails.OneTimePurchaseOfferDetails oneTime = details.getOneTimePurchaseOfferDetails();
        if (oneTime != null) {
            return oneTime.getFormattedPrice();
        }
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (offers != null && !offers.isEmpty()) {
            List<ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();
            if (!phases.isEmpty()) {
                return phases.get(0).getFormattedPrice();
            }
        }
        return "";
    }

    /**
     * The logged-in user for an HTML bundle, in the JS API's form.
     */
    public static String getUserInfoInJSON() {
        UserLoginInfo user = SnappiiApplication.getInstance().getUserInfo();
        JSONObject json = new JSONObject();
        try {
            if (user != null) {
                json.put("userId", user.getId());
                json.put("userName", user.getName());
                json.put("emailAddress", user.getEmail());
                json.put("userType", user.getUserType());
                json.put("memberId", user.getMemberId());
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
        return json.toString();
    }

    public static String guid() {
        return UUID.randomUUID().toString();
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isConnected() {
        Context context = SnappiiApplication.getContext();
        ConnectivityManager manager = context != null ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * @return true when there is no location fix (none, or 0,0)
     */
    public static boolean isLocationEmpty(Location location) {
        return location == null || (location.getLatitude() == 0 && location.getLongitude() == 0);
    }

    public static boolean isTablet() {
        Context context = SnappiiApplication.getContext();
        return context != null && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Web addresses are loaded over https; those of the app's own server (its setting decides the scheme) stay.
     */
    public static String makeSecureUrl(String url) {
        if (url != null && url.regionMatches(true, 0, "http://", 0, 7) && !url.startsWith(SnappiiApplication.getServerUrl())) {
            return "https://" + url.substring(7);
        }
        return url;
    }

    /**
     * A control for subscribers only needs a subscription while in-app purchase is on and none is
     * bought.
     */
    public static boolean needSubscription(Control control) {
        return control instanceof AvailableForSubscribers
                && ((AvailableForSubscribers) control).isAvailableForSubscribersOnly()
                && PurchaseHelper.isEnabledIap()
                && !PurchaseHelper.isSubscriptionPurchased();
    }

    public static String replaceDeviceTags(String value) {
        if (value == null || !value.contains("<device.")) {
            return value;
        }
        return value.replace("<device.id>", getDeviceId())
                .replace("<device.type>", String.valueOf(getDeviceType()))
                .replace("<device.model>", checkStringForNull(Build.MODEL))
                .replace("<device.osVersion>", checkStringForNull(Build.VERSION.RELEASE));
    }

    public static void saveBitmapToFile(File file, Bitmap bitmap) throws IOException {
        String name = file.getName().toLowerCase(Locale.US);
        Bitmap.CompressFormat format = name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, 90, out)) {
                throw new IOException("Can't save image " + file);
            }
        }
    }

    public static void showAlertMessage(String message, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(getLocalString("okButton", "OK"), (dialog, which) -> dialog.dismiss())
                .show();
    }

    private static BigDecimal parseDecimal(String value) {
        if (value == null) {
            return null;
        }
        String cleaned = value.replaceAll("[^0-9.-]", "");
        if (cleaned.isEmpty() || "-".equals(cleaned) || ".".equals(cleaned)) {
            return null;
        }
        try {
            return new BigDecimal(cleaned);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Consecutive ids from a start value.
     */
    public static class Sequence {
        private int next;

        public Sequence(int start) {
            this.next = start;
        }

        public int next() {
            return next++;
        }
    }
}
