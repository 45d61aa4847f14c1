/*
 * Builds the whole Config from the app's JSON text in one pass. parse reads global settings first:
 * canvas, navigation, ads, popups, payments, purchases, document import, identity fields, data
 * sources and theme. It then registers a fixed set of built-in helper controls and parses each tab
 * through TabParser, recording default sign-up and login forms and dividers. While tabs are parsed
 * it records which community controls tabs wrap, and a final pass points navigation buttons at the
 * wrapping tabs instead. Keys read without a presence check, such as appId or tabs, make parsing
 * throw when they are absent.
 */
package com.solrafen.snappii.config.parsers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.config.CanvasSettings;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.NavigationSettings;
import com.solrafen.snappii.config.PaymentSettings;
import com.solrafen.snappii.config.controls.AudioPlayer;
import com.solrafen.snappii.config.controls.BrowserButton;
import com.solrafen.snappii.config.controls.CommunityControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.LoginControl;
import com.solrafen.snappii.config.controls.MapNearbyControl;
import com.solrafen.snappii.config.controls.MoreTabControl;
import com.solrafen.snappii.config.controls.NavigationButton;
import com.solrafen.snappii.config.controls.NavigationDivider;
import com.solrafen.snappii.config.controls.NearbyBusinessListControl;
import com.solrafen.snappii.config.controls.NearbyItemControl;
import com.solrafen.snappii.config.controls.ReviewListControl;
import com.solrafen.snappii.config.controls.ScannerDetailControl;
import com.solrafen.snappii.config.controls.SignUpControl;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.iap.InterstitialAdSettings;
import com.solrafen.snappii.iap.PurchaseConfig;
import com.solrafen.snappii.json.factories.ConfigAdapterFactory;
import com.solrafen.snappii.network.amazon.AmazonConfiguration;
import com.solrafen.snappii.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public abstract class ConfigParser {

    /**
     * The single Gson built here, with ConfigAdapterFactory registered and nulls serialized, is
     * passed to every sub-parser so they all share the same type adapters.
     */
    public static Config parse(String json) {
        Config result = new Config();

        JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();

        // Only asks the runtime to collect garbage before the large object graph is built; the
        // runtime may ignore the request.
        System.gc();
        GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapterFactory(new ConfigAdapterFactory()).serializeNulls();
        Gson gson = builder.create();

        // canvasSettings is mapped straight from the tree, while NavigationSettings reads what it
        // needs from the root object.
        result.setCanvasSettings(gson.fromJson(jsonObject.getAsJsonObject("canvasSettings"), CanvasSettings.class));
        result.setNavigationSettings(NavigationSettings.fromJson(jsonObject, gson));
        JsonObject interstitialAdsObject = jsonObject.getAsJsonObject("interstitialAds");
        if (interstitialAdsObject != null) {
            result.setInterstitialAdSettings(gson.fromJson(interstitialAdsObject, InterstitialAdSettings.class));
        }

        JsonObject popupMessagesSettings = jsonObject.getAsJsonObject("popupMessagesSettings");
        if (popupMessagesSettings != null) {
            // When popupMessagesSettings is present, all four of these keys must be present too,
            // or the accessor throws.
            result.getPopupMessageSettings().rateshowCondition = popupMessagesSettings.get("rateShowCondition").getAsInt();
            result.getPopupMessageSettings().useCustomStoreUrl = popupMessagesSettings.get("useCustomStoreUrl").getAsInt() == 1;
            result.getPopupMessageSettings().customStoreUrl = popupMessagesSettings.get("customStoreUrl").getAsString();
            result.getPopupMessageSettings().signupShowCondition = popupMessagesSettings.get("signupShowCondition").getAsInt();
        }

        if (jsonObject.has("paymentSettings")) {
            JsonObject paymentSettingsJson = jsonObject.getAsJsonObject("paymentSettings");
            // Payment settings are turned back into text and parsed again, unlike the other
            // sections, which Gson maps from the tree directly.
            PaymentSettings paymentSettings = gson.fromJson(paymentSettingsJson.toString(), PaymentSettings.class);
            result.setPaymentSettings(paymentSettings);
        }

        if (jsonObject.has("ownerInfo")) {
            result.setOwnerInfo(gson.fromJson(jsonObject.getAsJsonObject("ownerInfo"), Config.OwnerInfo.class));
        }

        if (jsonObject.has("useCookie")) {
            // Integer flags here and below are true only for the value 1; 0, 2 and any other
            // number all mean false.
            result.setUseCookie(jsonObject.get("useCookie").getAsInt() == 1);
        }

        parseInAppPurchaseConfig(result, jsonObject);

        parseDocumentImport(result, jsonObject);

        JsonElement fontsUrlElement = jsonObject.get("fontsUrl");
        if (fontsUrlElement != null) {
            result.setFontsUrl(fontsUrlElement.getAsString());
        }
        // These six identity fields have no presence check and must all exist in the root object.
        result.setAppDbId(jsonObject.get("appDbId").getAsInt());
        result.setAppId(jsonObject.get("appId").getAsString());
        result.setAppVersion(jsonObject.get("appVersion").getAsString());
        result.setLanguage(jsonObject.get("language").getAsString());
        result.setRequestProcessorUrl(jsonObject.get("requestProcessorUrl").getAsString());
        result.setAppName(jsonObject.get("appName").getAsString());
        JsonElement backButtonFunctionElement = jsonObject.get("backButtonFunction");
        // When backButtonFunction is absent, it defaults to "Close the app".
        String backButtonFunction = backButtonFunctionElement != null ? backButtonFunctionElement.getAsString() : "Close the app";
        result.setBackButtonFunction(backButtonFunction);

        result.setAmazonConfiguration(AmazonConfiguration.fromJson(jsonObject));

        if (jsonObject.get("userId") != null) {
            result.setUserId(jsonObject.get("userId").getAsString());
        }
        JsonElement appStateElement = jsonObject.get("appState");
        if (appStateElement != null) {
            result.setAppState(appStateElement.getAsString());
        }
        JsonElement forceUpdateElement = jsonObject.get("forceUpdate");
        if (forceUpdateElement != null) {
            result.setForceUpdate(forceUpdateElement.getAsInt() == 1);
        }

        JsonElement showSettingsButtonElement = jsonObject.get("showSettingsButtonOnFirstTab");
        if (showSettingsButtonElement != null) {
            result.setShowSettingsButtonOnFirstTab(showSettingsButtonElement.getAsInt() == 1);
        }
        JsonElement showLoginButtonElement = jsonObject.get("showLogoutButtonOnFirstTab");
        if (showLoginButtonElement != null) {
            result.setShowLoginButtonOnFirstTab(showLoginButtonElement.getAsInt() == 1);
        }

        JsonElement dataSourcesJsonElement = jsonObject.get("dataSources");
        if (dataSourcesJsonElement != null) {
            result.setDataSources(DataSourceParser.parseDataSources(dataSourcesJsonElement));
        }

        AppTheme appTheme = new AppTheme();
        appTheme.parseFromJson(jsonObject, result, gson);
        result.setAppTheme(appTheme);

        // Built-in helper controls go into the control map before any tab is parsed.
        List<Control> additionalControls = getAdditionalControl();
        for (Control control : additionalControls) {
            result.addControlToControlMap(control);
        }

        // maps wrapped community control ids to the ids of the tabs wrapping them
        Map<String, String> mapToFixControlIds = new HashMap<>();

        JsonArray tabsJsonArray = jsonObject.get("tabs").getAsJsonArray();
        for (int i = 0; i < tabsJsonArray.size(); i++) {
            JsonObject currentTab = tabsJsonArray.get(i).getAsJsonObject();
            // TabParser may return null for a tab. That tab is then skipped entirely, including
            // its divider and any id remapping.
            final Control control = TabParser.jsonToTab(currentTab, gson, result);
            if (control != null) {
                result.addControlToControlMap(control);
                result.addTab(control);
                // A control is checked as a default sign-up form first and only then as a default
                // login form.
                if (control instanceof SignUpControl && ((SignUpControl) control).isDefaultForm()) {
                    result.setDefaultSignUpFormId(control.getControlId());
                } else if (control instanceof LoginControl && ((LoginControl) control).isDefaultForm()) {
                    result.setDefaultLoginFormId(control.getControlId());
                }
                // A divider, when requested, is added right after its own tab, so it keeps its
                // place in the tab order.
                Control divider = parseNavigationDivider(currentTab);
                if (divider != null) {
                    result.addTab(divider);
                }
                // For example, tab "t1" wrapping community control "c1" stores c1 → t1 for the
                // final fix-up pass.
                if (control.getWrappedControl() instanceof CommunityControl) {
                    mapToFixControlIds.put(control.getWrappedControl().getControlId(), control.getControlId());
                }
            }
        }

        JsonElement registrationTypesElement = jsonObject.get("registrationTypes");
        if (registrationTypesElement != null) {
            JsonArray registrationJsonArray = registrationTypesElement.getAsJsonArray();
            // The array is sized to the JSON array, and each element is read with getAsString in
            // the same order.
            String[] array = new String[registrationJsonArray.size()];
            for (int j = 0; j < registrationJsonArray.size(); j++) {
                array[j] = registrationJsonArray.get(j).getAsString();
            }
            result.setRegistrationTypes(array);
        }

        final JsonElement memberTypeElement = jsonObject.get("memberType");
        if (memberTypeElement != null) {
            result.setMemberType(memberTypeElement.getAsString());
        }

        // Runs only after every tab is parsed, so the id map is complete before any navigation
        // button is rewritten.
        fixControlsIdsForNavigationButtons(mapToFixControlIds, result);

        return result;
    }

    /**
     * Returns a divider only when showDividerAfter reads as "true", ignoring case. A JSON true
     * also reads as "true", but Boolean.parseBoolean treats "1" or "yes" as false.
     */
    private static Control parseNavigationDivider(JsonObject currentTab) {
        if (!currentTab.has("showDividerAfter")) {
            return null;
        }
        String show = currentTab.get("showDividerAfter").getAsString();
        if (!Boolean.parseBoolean(show)) {
            return null;
        }
        return new NavigationDivider();
    }

    /**
     * Maps each MIME type to the id of its import control. If two items share a MIME type, the
     * later item's control id replaces the earlier one. A missing documentImport key leaves Config
     * unchanged.
     */
    private static void parseDocumentImport(Config result, JsonObject jsonObject) {
        if (!jsonObject.has("documentImport")) {
            return;
        }
        HashMap<String, String> controlsIdsAndMimeTypes = new HashMap<>();
        JsonArray jsonArray = jsonObject.getAsJsonArray("documentImport");
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject importItem = jsonArray.get(i).getAsJsonObject();
            String mimeType = importItem.get("mimeType").getAsString();
            String controlId = importItem.get("controlId").getAsString();
            controlsIdsAndMimeTypes.put(mimeType, controlId);
        }
        result.setControlsForDocImport(controlsIdsAndMimeTypes);
    }

    /**
     * Rewrites each navigation button that refers to a wrapped community control so it refers to
     * the wrapping tab's id. Buttons whose ids are not in the map keep their references.
     */
    private static void fixControlsIdsForNavigationButtons(Map<String, String> fixMap, Config result) {
		List<NavigationButton> buttons = result.getNavigationButtons();
        for (NavigationButton button : buttons) {
		    String newControlId = fixMap.get(button.getReferControlId());
            if (newControlId!=null)
                button.setReferControlId(newControlId);
		}
	}

    /**
     * Builds the fixed helper controls added to every config, each with a hard-coded id. Most are
     * FULL_SCREEN and paired with a plain SnappiiButton that holds them under a separate id.
     */
    private static List<Control> getAdditionalControl() {
        List<Control> result = new ArrayList<>();

        final SnappiiButton nearbyBusinessList = new NearbyBusinessListControl("nearby-bisiness-list");
        nearbyBusinessList.setControlType(ControlType.FULL_SCREEN);
        result.add(nearbyBusinessList);
        final NearbyItemControl nearbyItemControl = new NearbyItemControl("nearby-item");
        nearbyItemControl.setControlType(ControlType.FULL_SCREEN);
        result.add(nearbyItemControl);
        // The business list and the "nearby-item-wrapper" button both hold the same
        // NearbyItemControl instance.
        nearbyBusinessList.setControl(nearbyItemControl);
        SnappiiButton itemWrapper = new SnappiiButton();
        itemWrapper.setControlId("nearby-item-wrapper");
        itemWrapper.setControl(nearbyItemControl);
        result.add(itemWrapper);
		
		final SnappiiButton nearbyMapView = new MapNearbyControl("nearby-map-view");
		nearbyMapView.setControlType(ControlType.FULL_SCREEN);
		result.add(nearbyMapView);
        SnappiiButton mapWrapper = new SnappiiButton();
        mapWrapper.setControlId("nearby-map-view-wrapper");
        mapWrapper.setControl(nearbyMapView);
        result.add(mapWrapper);

        final SnappiiButton moreTab = new MoreTabControl("more-tab-control");
        moreTab.setControlType(ControlType.FULL_SCREEN);
        result.add(moreTab);
        SnappiiButton moreTabWrapper = new SnappiiButton();
        String moreTabTitle = Utils.getLocalString("moreTitle");
        moreTabWrapper.setName(moreTabTitle);
        moreTabWrapper.setTitle(moreTabTitle);
        moreTabWrapper.setControlId("more-tab-button");
        moreTabWrapper.setControl(moreTab);
        result.add(moreTabWrapper);

        SnappiiButton scannerDetailControl = new ScannerDetailControl("scanner-detail");
        scannerDetailControl.setControlType(ControlType.FULL_SCREEN);
        result.add(scannerDetailControl);

        final BrowserButton browserControl = new BrowserButton("web-item");
        browserControl.setControlType(ControlType.FULL_SCREEN);
        result.add(browserControl);

        SnappiiButton webItemWrapper = new SnappiiButton();
        webItemWrapper.setControlId("html-button");
        webItemWrapper.setControl(browserControl);
        result.add(webItemWrapper);

        // add support to display review list
        SnappiiButton reviewsListControl = new ReviewListControl();
        reviewsListControl.setControlId("review-list");
		reviewsListControl.setControlType(ControlType.FULL_SCREEN);
        result.add(reviewsListControl);
        SnappiiButton wrapper = new SnappiiButton();
        wrapper.setControl(reviewsListControl);
        wrapper.setControlId("review-list-wrapper");
        result.add(wrapper);

        AudioPlayer audioPlayer = new AudioPlayer();
        audioPlayer.setControlId("audio-player");
        // The audio player gets no wrapper and no control type here, only its id and a visible
        // seek bar.
        audioPlayer.setShowSeekBar(true);
        result.add(audioPlayer);

        return result;
    }

    /**
     * Config receives the PurchaseConfig only when a subscriptions object exists or ad-removal ids
     * were actually read. Otherwise it is built and then dropped.
     */
    private static void parseInAppPurchaseConfig(Config result, JsonObject jsonObject) {
        PurchaseConfig purchaseConfig = new PurchaseConfig();
        boolean setPurchaseConfig = false;
        if (jsonObject.get("subscriptions") != null) {
            setPurchaseConfig = true;
            JsonObject purchaseConfigJson = jsonObject.get("subscriptions").getAsJsonObject();

            // MaxFreeSubmissions stays null when it is missing or unreadable, because any
            // exception from reading it is swallowed. FreeSubmissionsRate and products, read next,
            // have no such guard.
            Integer maxFreeSubmissions = null;
            try {
                maxFreeSubmissions = purchaseConfigJson.get("MaxFreeSubmissions").getAsInt();
            } catch (Exception ignored) {}

            purchaseConfig.setMaxFreeSubmissions(maxFreeSubmissions);
            purchaseConfig.setFreeSubmissionRate(purchaseConfigJson.get("FreeSubmissionsRate").getAsString());

            // Follows the same pattern: a missing or unreadable enforceRegistration counts as
            // false.
            boolean enforceRegistration = false;
            try {
                enforceRegistration = 1 == purchaseConfigJson.get("enforceRegistration").getAsInt();
            } catch (Exception ignored) {}

            purchaseConfig.setEnforceRegistration(enforceRegistration);
            JsonArray subscriptionsConfig = purchaseConfigJson.get("products").getAsJsonArray();
            final Map<String, PurchaseConfig.Subscription> subscriptionsMap = new HashMap<>();
            for (JsonElement aSubscriptionsConfig : subscriptionsConfig) {
                JsonObject subscription = aSubscriptionsConfig.getAsJsonObject();
                String rate = subscription.get("rate").getAsString();
                // Any rate other than exactly "monthly" is stored as "yearly". For example,
                // "Monthly" or "weekly" both become "yearly".
                String rateMonthly = "monthly";
                if (!rateMonthly.equals(rate)) {
                    rateMonthly = "yearly";
                }
                if (subscription.has("productIds")) {
                    JsonElement productIdElement = subscription.get("productIds");
                    // For a productIds array, only the first id gets true as the third argument
                    // and the rest get false. A productIds value that is not an array adds
                    // nothing. A single productId always gets true. A product id repeated across
                    // entries keeps the last entry's values.
                    if (productIdElement.isJsonArray()) {
                        JsonArray productIds = productIdElement.getAsJsonArray();

                        for (int j = 0; j < productIds.size(); j++) {
                            String productId = productIds.get(j).getAsString();
                            subscriptionsMap.put(productId, new PurchaseConfig.Subscription(rateMonthly, productId, j == 0));
                        }
                    }
                } else if (subscription.has("productId")) {
                    String productId = subscription.get("productId").getAsString();
                    subscriptionsMap.put(productId, new PurchaseConfig.Subscription(rateMonthly, productId, true));
                }
            }
            // Logs the finished subscription map as JSON at info level through Timber.
            Timber.i("subscriptions: " + new GsonBuilder().create().toJson(subscriptionsMap));
            purchaseConfig.setSubscriptions(subscriptionsMap);

            if (purchaseConfigJson.has("trialPhone")) {
                purchaseConfig.setPhone(purchaseConfigJson.get("trialPhone").getAsString());
            }
            if (purchaseConfigJson.has("trialEmail")) {
                purchaseConfig.setEmail(purchaseConfigJson.get("trialEmail").getAsString());
            }
        }

        Map<String, PurchaseConfig.Product> productsMap = new HashMap<>();

        // adRemovalProductIds takes precedence over adRemovalProductId, and only the first array
        // id, or the single id, gets true. A value that is not an array adds no products and does
        // not set the flag.
        if (jsonObject.has("adRemovalProductIds")) {
            JsonElement element = jsonObject.get("adRemovalProductIds");
            if (element.isJsonArray()) {
                JsonArray array = element.getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    String id = array.get(i).getAsString();
                    productsMap.put(id, new PurchaseConfig.Product(id, i == 0));
                }
                setPurchaseConfig = true;
            }
        } else if (jsonObject.has("adRemovalProductId")) {
            String productId = jsonObject.get("adRemovalProductId").getAsString();
            productsMap.put(productId, new PurchaseConfig.Product(productId, true));
            setPurchaseConfig = true;
        }
        // The products map is set even when it is empty.
        purchaseConfig.setProducts(productsMap);

        if (setPurchaseConfig) {
            result.setPurchaseConfig(purchaseConfig);
        }
    }
}
