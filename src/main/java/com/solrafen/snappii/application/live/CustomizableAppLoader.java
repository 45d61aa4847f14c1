/*
 * Loads apps that may be customized copies of a parent app. After the base prepareLoading fetches
 * app info, it stores the server's user type, blocks inactive or expired apps and settles the
 * branch: non-owners get production (2), owners without a production version get development (0),
 * and owners with both must already have chosen one. Once an active customized app is known,
 * config comes from the cache and a branch-aware server provider, and localizations and storage
 * are keyed per user and branch.
 */
package com.solrafen.snappii.application.live;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.collect.Lists;
import com.solrafen.snappii.application.AppInfoLoader;
import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.CachedServerLocalizationProvider;
import com.solrafen.snappii.application.CrashReportDataMaker;
import com.solrafen.snappii.application.LocalizationProvider;
import com.solrafen.snappii.application.SettingsLocalizationsCache;
import com.solrafen.snappii.application.configloader.BranchedServerConfigProvider;
import com.solrafen.snappii.application.configloader.ConfigProvider;
import com.solrafen.snappii.application.exceptions.CustomizableAppBlockedException;
import com.solrafen.snappii.application.exceptions.NewVersionAvailableException;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.storage.StorageConfiguration;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class CustomizableAppLoader extends LiveAppLoader {

    private final UserLoginInfo userInfo;

    public CustomizableAppLoader(CustomizedAppModule appModule, AppInfoLoader appInfoLoader) {
        super(appModule, appInfoLoader);
        this.userInfo = appModule.getUserCredentialsProvider().getUserInfo();
    }

    private void checkNotExpiredOrThrow(CustomizedApp customizedApp) throws CustomizableAppBlockedException {
        // isActive is false both when the server marks the app inactive and when its expiration
        // date has passed; the inherited throwAppException receives that result.
        throwAppException(customizedApp.isActive());
    }

    private LocalizationProvider createCustomizableAppLocalizationProvider() {
        // The preferences name includes the cache key, which ends in the branch, so development
        // and production localizations are stored apart.
        String keyToStoreWords = "localizations" + getAppKeyForCache();
        SharedPreferences localizationsSharedPreferences = getApplicationContext()
                .getSharedPreferences(keyToStoreWords, Context.MODE_PRIVATE);
        SettingsLocalizationsCache localizationsCache = new SettingsLocalizationsCache(localizationsSharedPreferences);
        // Every branch except production passes an extra true flag to the provider.
        return getAppLoadRequest().getBranch() != 2 ?
                new CachedServerLocalizationProvider(getAppModule(), localizationsCache, true) :
                new CachedServerLocalizationProvider(getAppModule(), localizationsCache);
    }

    private CustomizedAppInfo getAppInfo() {
        return (CustomizedAppInfo) ((CustomizedAppModule) getAppModule()).getAppInfo();
    }

    @Override
    protected CrashReportDataMaker createCrashReportDataMaker() {
        return new CustomizableCrashReportDataMaker((CustomizedAppModule) getAppModule(), getAppLoadRequest(), getAppInfo());
    }

    @Override
    protected LocalizationProvider createLocalizationsProvider() {
        // Apps that are not customized, or whose customized app is inactive, fall back to the
        // assets-based localizations of the parent loader.
        return ((CustomizedAppModule) getAppModule()).isCustomizedApp() ? createCustomizableAppLocalizationProvider() :
                super.createLocalizationsProvider();
    }

    @Override
    protected ConfigProvider createServerConfigSource() {
        CustomizedAppInfo customizedAppInfo = getAppInfo();
        if (customizedAppInfo == null || customizedAppInfo.getCustomizedApp() == null) {
            return super.createServerConfigSource();
        }
        else {
            // Uses the module's app ID, which for an active customized app is its own database ID
            // rather than the parent's.
            return new BranchedServerConfigProvider(
                    getRequestor(),
                    ((CustomizedAppModule) getAppModule()).getAppId(),
                    customizedAppInfo.getITunesVersion(),
                    userInfo,
                    getAppLoadRequest().getBranch());
        }
    }

    @Override
    public String getAppKey() {
        CustomizedAppInfo customizedAppInfo = getAppInfo();
        if (customizedAppInfo == null || customizedAppInfo.getCustomizedApp() == null) {
            // The key stays empty until app info with a customized app is known, and
            // getStorageConfiguration uses this same key.
            return "";
        }
        String userId = userInfo != null ? Integer.toString(userInfo.getID()) : "";
        // Uses the requested branch settled in prepareLoading: e.g. user 42 gets "42_0" for
        // development and "42_2" for production.
        return userId + "_" + getAppLoadRequest().getBranch();
    }

    @Override
    protected String getAppKeyForCache() {
        // Appends the requested branch to the base cache key, e.g. production makes it end in
        // "-2", so cached data for each branch stays separate.
        return super.getAppKeyForCache() + "-" + getAppLoadRequest().getBranch();
    }

    @Override
    public List getAvailableConfigSources() {
        // Assets are left out for customized apps, so only the cache and the branch-aware server
        // provider are offered to loadConfig.
        return ((CustomizedAppModule) getAppModule()).isCustomizedApp() ?
                Lists.newArrayList(createCachedConfigSource(), createServerConfigSource()) : super.getAvailableConfigSources();
    }

    @Override
    protected StorageConfiguration getStorageConfiguration() {
        String appKey = getAppKey();
        return new StorageConfiguration.Builder(getApplicationContext())
                .setAppKey(appKey)
                .build();
    }

    @Override
    public void prepareLoading() throws CustomizableAppBlockedException, NewVersionAvailableException, ChooseBranchException, SnappiiApiException {
        // The base call loads the app info and may throw when the store version differs, so every
        // step below reads fresh info.
        super.prepareLoading();

        CustomizedAppInfo customizedAppInfo = getAppInfo();
        if (customizedAppInfo == null) {
            Timber.d("App info is null");
            return;
        }

        AppLoadRequest request = getAppLoadRequest();

        CustomizedApp customizedApp = customizedAppInfo.getCustomizedApp();
        if (customizedApp == null) {
            return;
        }

        // The server's user type replaces the stored one and is persisted at once through the
        // credentials provider.
        if (StringUtils.isNotEmpty(customizedApp.getUserType())) {
            userInfo.setUserType(customizedApp.getUserType());
            ((CustomizedAppModule) getAppModule()).getUserCredentialsProvider().storeUserInfo(userInfo);
        }

        checkNotExpiredOrThrow(customizedApp);
        if (!customizedApp.isOwner()) {
            request.setBranch(2);
        }
        else if (!customizedApp.hasProductionVersion()) {
            request.setBranch(0);
        }
        else if (!request.isBranchSelected()) {
            throw new ChooseBranchException("The branch is not selected");
        }
    }
}
