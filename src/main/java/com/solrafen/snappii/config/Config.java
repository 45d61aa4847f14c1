/*
 * Holds one app's configuration as a mutable set of settings that are filled through setters and
 * read back through getters. Controls are indexed by ID in a main map, and dynamic controls sit in
 * a second map. getControlById checks the main map first and falls back to asking a dynamic
 * control to build its control. Data sources are keyed by integer ID and stay null until
 * setDataSources is called, so the lookups over them return null or an empty map instead. A static
 * table maps three integer keys to control file names.
 */
package com.solrafen.snappii.config;

import android.util.SparseArray;

import androidx.annotation.Keep;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.dynamic.DynamicControl;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.iap.InterstitialAdSettings;
import com.solrafen.snappii.iap.PurchaseConfig;
import com.solrafen.snappii.network.amazon.AmazonConfiguration;
import com.solrafen.snappii.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class Config {

    @Keep
    public static class OwnerInfo {
        public String phone;
        public String email;

        OwnerInfo() {}
    }

    /**
     * The defaults are zero for both conditions, the custom store URL switched off and an empty
     * URL. Config creates one instance and has no setter for it, so getPopupMessageSettings never
     * returns null.
     */
    @Keep
    public static class PopupMessageSettings {
        public int rateshowCondition = 0;
        public boolean useCustomStoreUrl = false;
        public String customStoreUrl = "";
        public int signupShowCondition = 0;
    }

    /**
     * This static table is shared by every Config instance and is filled once in the static block
     * below. SparseArray.get on any key other than 0, 3 or 4 returns null.
     */
    public static final SparseArray configFiles = new SparseArray();

    static {
        configFiles.put(0, "control.bin");
        configFiles.put(3, "control-smartphone.bin");
        configFiles.put(4, "control-tablet.bin");
    }

    private String fontsUrl;
    /**
     * The constructor seeds this set with two font names. Because it is a Set, addFont with a name
     * already present leaves it unchanged.
     */
    private Set fonts;
    private int appDbId;
    private String appId = "";
    private String memberType;
    private String appName = "";
    private String appVersion = "";
    private List navigationButtons;
    private String language = "en";
    private String[] registrationTypes;
    private String userId;
    private String defaultLoginFormId;
    private boolean useCookie;

    private String appState = "";
    private boolean forceUpdate = false;
    private String autoUpdateFormId;
    /**
     * Maps a control ID to its control. addControlToControlMap keeps the last control added for
     * each ID.
     */
    private Map controlMap;
    /**
     * Maps an Integer data source ID to a DataSource. It is null until setDataSources is called,
     * and every reader checks for that.
     */
    private Map dataSources;
    /**
     * Maps a key to a dynamic control. addDynamicControl keeps the first entry for each key.
     */
    private Map dynamicControls;
    private boolean showSettingsButtonOnFirstTab = true;
    private boolean showLoginButtonOnFirstTab = true;
    private List tabs;

    private boolean hasFavoritesTab;

    private String defaultSignUpFormId;
    /**
     * Maps a MIME type to a control ID. It may stay null, and getDefaultControlForMimeType checks
     * for that.
     */
    private HashMap controlsForDocImport;
    private AppTheme appTheme;
    private CanvasSettings canvasSettings;
    private String backButtonFunction;
    private String requestProcessorUrl = "";
    private PaymentSettings paymentSettings;
    private NavigationSettings navigationSettings;
    private InterstitialAdSettings interstitialAdSettings;
    private PopupMessageSettings popupMessageSettings = new PopupMessageSettings();
    private AmazonConfiguration amazonConfiguration;
    private PurchaseConfig purchaseConfig;
    private OwnerInfo ownerInfo;

    /**
     * Creates the collections that the add methods write into, so those methods need no null
     * checks. dataSources and controlsForDocImport are left null until their setters run.
     */
    public Config() {
        fonts = new HashSet();
        fonts.add("Verdana");
        fonts.add("Tahoma");
        navigationButtons = new ArrayList();
        controlMap = new HashMap();
        dynamicControls = new HashMap();
        tabs = new ArrayList();
    }

    /**
     * The try/catch keeps a failure while building the log text from stopping the caller's add.
     */
    private void logControlIdCopy(Control newControl, Control prevControl) {
        try {
            String newControlInfo = LogUtils.makeLogInfoForControl(newControl);
            String prevControlInfo = LogUtils.makeLogInfoForControl(prevControl);
            Timber.e("Control ID copy. New control: " + newControlInfo + "\tPrev control: " + prevControlInfo);
        } catch (Exception e) {
            Timber.e(e, "Control ID copy. Error: " + e.getMessage());
        }
    }

    /**
     * When an ID is already present, both controls are logged and the new control replaces the old
     * one. For example, adding A and then B, both with ID "x", leaves B in the map, with B logged
     * as new and A as prev.
     */
    public void addControlToControlMap(Control control) {
        if (!controlMap.containsKey(control.getControlId()))
            controlMap.put(control.getControlId(), control);
        else {
            logControlIdCopy(control, (Control) controlMap.get(control.getControlId()));
            controlMap.put(control.getControlId(), control);
        }
    }

    /**
     * Unlike addControlToControlMap, a repeated key keeps the existing entry. The new dynamic
     * control is only logged and then dropped.
     */
    public void addDynamicControl(String key, DynamicControl dynamicControl) {
        if (!dynamicControls.containsKey(key))
            dynamicControls.put(key, dynamicControl);
        else
            Timber.e("Dynamic control ID copy " + dynamicControl);
    }

    public void addFont(String fontName) {
        fonts.add(fontName);
    }

    public void addTab(Control tab) {
        tabs.add(tab);
    }

    public AmazonConfiguration getAmazonConfiguration() {
        return amazonConfiguration;
    }

    public int getAppDbId() {
        return appDbId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppState() {
        return appState;
    }

    public AppTheme getAppTheme() {
        return appTheme;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAutoUpdateFormId() {
        return autoUpdateFormId;
    }

    public String getBackButtonFunction() {
        return backButtonFunction;
    }

    public CanvasSettings getCanvasSettings() {
        return canvasSettings;
    }

    /**
     * A control in the main map shadows a dynamic control with the same ID. For a dynamic hit, the
     * result comes from getControl(this) on every call. The method returns null when neither map
     * has the ID.
     */
    public Control getControlById(String controlId) {
        Control control = (Control) controlMap.get(controlId);
        if (control != null)
            return control;
        DynamicControl dynamicControl = (DynamicControl) dynamicControls.get(controlId);
        return dynamicControl != null
                ? dynamicControl.getControl(this)
                : null;
    }

    /**
     * Returns the map itself, so changes a caller makes to it affect later getControlById lookups.
     */
    public Map getControlMap() {
        return controlMap;
    }

    /**
     * The int is autoboxed to Integer for the lookup, so the map's keys must be Integer. The
     * result is null with no log when no map is set, and null with an error log when the ID is
     * absent.
     */
    public DataSource getDataSourceById(int id) {
        if (dataSources == null) return null;

        DataSource ds = (DataSource) dataSources.get(id);
        if (ds == null)
            Timber.e("Can't find DataSource with id = " + id);

        return ds;
    }

    public Map getDataSources() {
        return dataSources;
    }

    /**
     * Returns null both when no mapping table is set and when the MIME type has no entry.
     */
    public String getDefaultControlForMimeType(String mimeType) {
        return controlsForDocImport != null && controlsForDocImport.containsKey(mimeType)
                ? (String) controlsForDocImport.get(mimeType)
                : null;
    }

    public String getDefaultLoginFormId() {
        return defaultLoginFormId;
    }

    public String getDefaultSignUpFormId() {
        return defaultSignUpFormId;
    }

    public Set getFonts() {
        return fonts;
    }

    public String getFontsUrl() {
        return fontsUrl;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    /**
     * Always 13, whatever the other settings are.
     */
    public float getInitTextSize() {
        return 13.0F;
    }

    public InterstitialAdSettings getInterstitialAdSettings() {
        return interstitialAdSettings;
    }

    public String getMemberType() {
        return memberType;
    }

    public List getNavigationButtons() {
        return navigationButtons;
    }

    public NavigationSettings getNavigationSettings() {
        return navigationSettings;
    }

    public Config.OwnerInfo getOwnerInfo() {
        return ownerInfo;
    }

    public PaymentSettings getPaymentSettings() {
        return paymentSettings;
    }

    public PopupMessageSettings getPopupMessageSettings() {
        return popupMessageSettings;
    }

    public PurchaseConfig getPurchaseConfig() {
        return purchaseConfig;
    }

    public String[] getRegistrationTypes() {
        return registrationTypes;
    }

    public String getRequestProcessorUrl() {
        return requestProcessorUrl;
    }

    /**
     * Builds a new map on every call, holding only the data sources whose common settings report a
     * custom select command. When dataSources is null it returns an empty map, not null. The cast
     * needs every key to be an Integer.
     */
    public HashMap getSQLRemoteDatasource() {
        HashMap dss = new HashMap();
        if (dataSources == null) return dss;
        Iterator iterator = dataSources.entrySet().iterator();
        while (iterator.hasNext()) {
            java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
            if (((DataSource) entry.getValue()).getCommonSettings().isHasCustomSelectCommand()) {
                dss.put((Integer) entry.getKey(), (DataSource) entry.getValue());
            }
        }
        return dss;
    }

    public List getTabs() {
        return tabs;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isHasFavoritesTab() {
        return hasFavoritesTab;
    }

    public boolean isShowLoginButtonOnFirstTab() {
        return showLoginButtonOnFirstTab;
    }

    public boolean isShowSettingsButtonOnFirstTab() {
        return showSettingsButtonOnFirstTab;
    }

    public boolean isUseCookie() {
        return useCookie;
    }

    public boolean isWebViewExist() {
        return webViewExist;
    }

    public void setAmazonConfiguration(AmazonConfiguration amazonConfiguration) {
        this.amazonConfiguration = amazonConfiguration;
    }

    public void setAppDbId(int appDbId) {
        this.appDbId = appDbId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppState(String appState) {
        this.appState = appState;
    }

    public void setAppTheme(AppTheme appTheme) {
        this.appTheme = appTheme;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAutoUpdateFormId(String autoUpdateFormId) {
        this.autoUpdateFormId = autoUpdateFormId;
    }

    public void setBackButtonFunction(String backButtonFunction) {
        this.backButtonFunction = backButtonFunction;
    }

    public void setCanvasSettings(CanvasSettings canvasSettings) {
        this.canvasSettings = canvasSettings;
    }

    public void setControlsForDocImport(HashMap controlsForDocImport) {
        this.controlsForDocImport = controlsForDocImport;
    }

    public void setDataSources(Map dataSources) {
        this.dataSources = dataSources;
    }

    public void setDefaultLoginFormId(String defaultLoginFormId) {
        this.defaultLoginFormId = defaultLoginFormId;
    }

    public void setDefaultSignUpFormId(String defaultSignUpFormId) {
        this.defaultSignUpFormId = defaultSignUpFormId;
    }

    public void setFontsUrl(String fontsUrl) {
        this.fontsUrl = fontsUrl;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setHasFavoritesTab(boolean hasFavoritesTab) {
        this.hasFavoritesTab = hasFavoritesTab;
    }

    public void setInterstitialAdSettings(InterstitialAdSettings interstitialAdSettings) {
        this.interstitialAdSettings = interstitialAdSettings;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public void setNavigationSettings(NavigationSettings navigationSettings) {
        this.navigationSettings = navigationSettings;
    }

    public void setOwnerInfo(Config.OwnerInfo ownerInfo) {
        this.ownerInfo = ownerInfo;
    }

    public void setPaymentSettings(PaymentSettings paymentSettings) {
        this.paymentSettings = paymentSettings;
    }

    public void setPurchaseConfig(PurchaseConfig purchaseConfig) {
        this.purchaseConfig = purchaseConfig;
    }

    public void setRegistrationTypes(String[] registrationTypes) {
        this.registrationTypes = registrationTypes;
    }

    public void setRequestProcessorUrl(String requestProcessorUrl) {
        this.requestProcessorUrl = requestProcessorUrl;
    }

    public void setShowLoginButtonOnFirstTab(boolean showLoginButtonOnFirstTab) {
        this.showLoginButtonOnFirstTab = showLoginButtonOnFirstTab;
    }

    public void setShowSettingsButtonOnFirstTab(boolean showSettingsButtonOnFirstTab) {
        this.showSettingsButtonOnFirstTab = showSettingsButtonOnFirstTab;
    }

    public void setUseCookie(boolean useCookie) {
        this.useCookie = useCookie;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWebViewExist(boolean webViewExist) {
        this.webViewExist = webViewExist;
    }

    /**
     * Declared after the methods; it still starts as false for every instance.
     */
    private boolean webViewExist = false;

}
