package com.solrafen.snappii.application;

import android.content.Context;

import com.solrafen.snappii.application.location.CurrentLocationProvider;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.iap.PurchaseHelper;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.LayoutBuilderFactoryImpl;
import com.solrafen.snappii.ui.view.LayoutBuilder;

/**
 * Everything the loaded app runs with: its load request, config, app info, fonts, settings and
 * the services of the UI (action bar, location, layouts, restart and exit).
 */
public abstract class SnappiiAppModule {
    private final Context applicationContext;
    private final NewSnappiiRequestor requestor;
    private final AppLoadRequest appLoadRequest;
    private final UserCredentialsProvider userCredentialsProvider;
    private final AppPrefsProvider appPrefsProvider;
    private final int loadedUserId;
    private volatile Config config;
    private volatile AppInfo appInfo;
    private ConfigCache configCache;
    private FontsProvider fontsProvider;
    private ActionBarPresenter actionBarPresenter;
    private CurrentLocationProvider locationProvider;
    private NotificationSupport notificationSupport;
    private LayoutBuilder layoutBuilder;

    protected SnappiiAppModule(Context applicationContext, NewSnappiiRequestor requestor, AppLoadRequest appLoadRequest) {
        this.applicationContext = applicationContext;
        this.requestor = requestor;
        this.appLoadRequest = appLoadRequest;
        this.userCredentialsProvider = new UserCredentialsProvider(applicationContext);
        this.appPrefsProvider = new AppPrefsProvider(applicationContext);
        this.loadedUserId = userCredentialsProvider.getUserInfo().getID();
    }

    public synchronized ActionBarPresenter getActionBarPresenter() {
        if (actionBarPresenter == null) {
            actionBarPresenter = new ActionBarPresenter();
        }
        return actionBarPresenter;
    }

    public long getAppId() {
        return appLoadRequest.getAppId();
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public AppLoadRequest getAppLoadRequest() {
        return appLoadRequest;
    }

    public AppPrefsProvider getAppPrefsProvider() {
        return appPrefsProvider;
    }

    public AppRestarter getAppRestarter() {
        return new AppRestarter(applicationContext);
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public Config getConfig() {
        return config;
    }

    public synchronized ConfigCache getConfigCache() {
        return configCache;
    }

    public ExitBehaviour getExitBehaviour() {
        return new ExitBehaviour();
    }

    public FontsProvider getFontsProvider() {
        return fontsProvider;
    }

    public synchronized LayoutBuilder getLayoutBuilder() {
        if (layoutBuilder == null) {
            layoutBuilder = new LayoutBuilderFactoryImpl().create();
        }
        return layoutBuilder;
    }

    public synchronized CurrentLocationProvider getLocationProvider() {
        if (locationProvider == null) {
            locationProvider = new CurrentLocationProvider(applicationContext);
        }
        return locationProvider;
    }

    public synchronized NotificationSupport getNotificationSupport() {
        if (notificationSupport == null) {
            notificationSupport = new NotificationSupport(applicationContext);
        }
        return notificationSupport;
    }

    public NewSnappiiRequestor getRequestor() {
        return requestor;
    }

    public UserCredentialsProvider getUserCredentialsProvider() {
        return userCredentialsProvider;
    }

    /**
     * A preview module shows the production branch inside a previewer and refreshes its app info
     * on demand; an installed app is never one.
     */
    public boolean isPreviewProductionModule() {
        return false;
    }

    /**
     * The app's trial (from its app info) is over.
     */
    public boolean isTrialAndExpired() {
        return PurchaseHelper.isTrialEnabledAndExpired(appInfo);
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    synchronized void setConfigCache(ConfigCache configCache) {
        this.configCache = configCache;
    }

    void setFontsProvider(FontsProvider fontsProvider) {
        this.fontsProvider = fontsProvider;
    }

    /**
     * The app info (and so the app) is loaded for one user: another user needs the app loaded
     * again, the same user only a refreshed screen.
     */
    public boolean shouldReloadAfterLoginChange(UserLoginInfo loginInfo) {
        int newUserId = loginInfo == null ? UserLoginInfo.EMPTY_USER.getID() : loginInfo.getID();
        return newUserId != loadedUserId;
    }

    public abstract void updateAppInfo();
}
