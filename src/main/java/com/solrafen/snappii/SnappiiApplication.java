package com.solrafen.snappii;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.application.LocalizationProvider;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.application.UserCredentialsProvider;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.iap.PurchasesInfo;
import com.solrafen.snappii.navigation.FormManager;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * The application: holds the loaded app module (config, app info, services), the signed-in user,
 * the form navigation and the app-wide state that screens share.
 */
public class SnappiiApplication extends Application {
    private static SnappiiApplication instance;
    private static FormManager formManager;
    private static volatile boolean fromBackground;

    private volatile SnappiiAppModule appModule;
    private volatile LocalizationProvider localizationProvider;
    private UserCredentialsProvider userCredentialsProvider;
    private PurchasesInfo purchasesInfo;
    private int adBoundsCount;
    private int startedActivities;

    public static AppTheme getAppTheme() {
        Config config = getConfig();
        return config != null ? config.getAppTheme() : null;
    }

    public static Config getConfig() {
        SnappiiAppModule module = instance != null ? instance.appModule : null;
        return module != null ? module.getConfig() : null;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static synchronized FormManager getFormManager() {
        if (formManager == null) {
            formManager = new FormManager();
        }
        return formManager;
    }

    public static SnappiiApplication getInstance() {
        return instance;
    }

    /**
     * The app's server: the system property snappii.server.url, else the server_url setting.
     */
    public static String getServerUrl() {
        String url = System.getProperty("snappii.server.url");
        return StringUtils.isNotBlank(url) ? url : getContext().getString(R.string.server_url);
    }

    public static boolean isFromBackground() {
        return fromBackground;
    }

    public static void setFromBackground(boolean fromBackground) {
        SnappiiApplication.fromBackground = fromBackground;
    }

    public int getAdBoundsCount() {
        return adBoundsCount;
    }

    public Address getAddress() {
        SnappiiAppModule module = appModule;
        return module != null ? module.getLocationProvider().getStrategy().getAddress() : null;
    }

    public SnappiiAppModule getAppModule() {
        return appModule;
    }

    public String getDistanceUnits() {
        SnappiiAppModule module = appModule;
        return module != null ? module.getAppPrefsProvider().getAppPrefs().getDistanceUnit() : "Kilometers";
    }

    public LocalizationProvider getLocalizationProvider() {
        return localizationProvider;
    }

    public Location getLocation() {
        SnappiiAppModule module = appModule;
        return module != null ? module.getLocationProvider().getStrategy().getLocation() : null;
    }

    /**
     * The request processor: the loaded config's, else the app server's.
     */
    public String getProcessorUrl() {
        Config config = getConfig();
        if (config != null && StringUtils.isNotBlank(config.getRequestProcessorUrl())) {
            return config.getRequestProcessorUrl();
        }
        return getServerUrl() + "processor";
    }

    public PurchasesInfo getPurchasesInfo() {
        return purchasesInfo;
    }

    public UserLoginInfo getUserInfo() {
        return userCredentialsProvider.getUserInfo();
    }

    /**
     * This app is an installed one, never a previewer's.
     */
    public boolean isPreview() {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        userCredentialsProvider = new UserCredentialsProvider(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                if (startedActivities == 0 && !activity.isChangingConfigurations()) {
                    fromBackground = true;
                }
            }
        });
    }

    public void setAdBoundsCount(int adBoundsCount) {
        this.adBoundsCount = adBoundsCount;
    }

    public void setAppModule(SnappiiAppModule appModule) {
        this.appModule = appModule;
    }

    public void setLocalizationProvider(LocalizationProvider localizationProvider) {
        this.localizationProvider = localizationProvider;
    }

    public void setPurchasesInfo(PurchasesInfo purchasesInfo) {
        this.purchasesInfo = purchasesInfo;
    }

    public void setUserInfo(UserLoginInfo userInfo) {
        userCredentialsProvider.storeUserInfo(userInfo);
    }
}
