/*
 * Loads a live app. prepareLoading first fetches app info into the module and, unless the request
 * turns the check off, throws NewVersionAvailableException when the server's store version differs
 * from the installed one. loadConfig then collects providers from assets, the local cache and the
 * server, and keeps the first that yields non-empty text, storing it in the module and the cache.
 * Subclasses override provider creation, keys and localizations, and the config must be loaded
 * before createFontsProvider runs.
 */
package com.solrafen.snappii.application.live;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.solrafen.snappii.application.AndroidFontsDiskCache;
import com.solrafen.snappii.application.AppInfo;
import com.solrafen.snappii.application.AppInfoLoader;
import com.solrafen.snappii.application.AppLoader;
import com.solrafen.snappii.application.CrashReportDataMaker;
import com.solrafen.snappii.application.FontsProvider;
import com.solrafen.snappii.application.LocalizationProvider;
import com.solrafen.snappii.application.LruFontMemCache;
import com.solrafen.snappii.application.NetworkFontProvider;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.application.configloader.AssetsConfigProvider;
import com.solrafen.snappii.application.configloader.AssetsLocalizationsProvider;
import com.solrafen.snappii.application.configloader.CachedConfigProvider;
import com.solrafen.snappii.application.configloader.ConfigLoader;
import com.solrafen.snappii.application.configloader.ConfigProvider;
import com.solrafen.snappii.application.configloader.ConfigVersion;
import com.solrafen.snappii.application.exceptions.CustomizableAppBlockedException;
import com.solrafen.snappii.application.exceptions.NewVersionAvailableException;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.parsers.ConfigParser;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.storage.StorageConfiguration;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class LiveAppLoader extends AppLoader {

    /**
     * Fills the module's app info when prepareLoading runs; later steps read the info from the
     * module rather than from this loader.
     */
    private AppInfoLoader appInfoLoader;

    public LiveAppLoader(LiveAppModule appModule, AppInfoLoader appInfoLoader) {
        super(appModule);
        this.appInfoLoader = appInfoLoader;
    }

    private void checkNotAvailableNewVersionOrThrow(AppInfo appInfo) throws NewVersionAvailableException {
        // With no info there is nothing to compare, so loading goes on.
        if (appInfo == null) return;
        String oldITunesVersion = ((LiveAppModule) getAppModule()).getVersionName();
        String newITunesVersion = appInfo.getITunesVersion();
        Timber.i("iTunesVersion: old = " + oldITunesVersion + ", new = " + newITunesVersion);
        // Any difference throws, not only a higher number: e.g. installed "1.2" against server
        // "1.3" or "1.1" both throw.
        if (!oldITunesVersion.equals(newITunesVersion)) {
            throw new NewVersionAvailableException("A New Update is Available");
        }
    }

    private Config loadConfig(List configProviders) throws Exception {
        if (configProviders == null || configProviders.isEmpty()) {
            throw new Exception("Can not load config");
        }
        SnappiiAppModule module = getAppModule();
        ConfigLoader loader = new ConfigLoader(configProviders);
        Config config;
        List<ConfigProvider> providers = loader.getSourcesSortedByVersion();
        for (ConfigProvider provider : providers) {
            try {
                ConfigVersion version = provider.getVersion();
                Timber.i("Loading config by " + provider.getClass().getSimpleName() + "Provider version: " + version);
                String configSrc = provider.getConfig();
                // Empty text moves on to the next provider instead of failing the load.
                if (StringUtils.isNotEmpty(configSrc)) {
                    config = ConfigParser.parse(configSrc);
                    module.setConfig(config);
                    // The raw text is cached together with its version and force-update flag, so
                    // the cached provider can serve it on later loads.
                    getConfigCache().store(configSrc, version, config.getForceUpdate());
                    Timber.i(config.getAppDbId() + ":" + config.getAppState() + " : Config loaded by: " + provider.getClass().getSimpleName() + " Provider version:" + version + " Config version:" + config.getAppVersion());
                    return config;
                } else {
                    Timber.e("Cant load config by " + provider.getClass().getSimpleName() + "Provider version:" + version);
                }
            }
            catch (SnappiiApiException e) {
                Timber.e(e);
                // API errors stop the whole load and reach the caller; any other failure only
                // skips this provider.
                throw e;
            }
            catch (Exception e) {
                Timber.e(e);
            }
        }
        // Reached when every provider returned empty text or failed with a non-API exception.
        throw new Exception("Config is null");
    }

    protected AssetsConfigProvider createAssetsConfigSource() {
        return new AssetsConfigProvider(getApplicationContext());
    }

    protected ConfigProvider createCachedConfigSource() {
        return new CachedConfigProvider(getConfigCache());
    }

    @Override
    protected CrashReportDataMaker createCrashReportDataMaker() {
        return new LiveCrashReportDataMaker((LiveAppModule) getAppModule());
    }

    @Override
    protected FontsProvider createFontsProvider() {
        LruFontMemCache fontMemCache = new LruFontMemCache();
        AndroidFontsDiskCache fontsDiskCache = new AndroidFontsDiskCache(getInternalFileDir());
        NetworkFontProvider fontProvider = new NetworkFontProvider(fontMemCache, fontsDiskCache,
                ((LiveAppModule) getAppModule()).getConfig().getFontsUrl());
        return new LiveFontProvider(getApplicationContext(), fontMemCache, fontsDiskCache, fontProvider);
    }

    @Override
    protected LocalizationProvider createLocalizationsProvider() {
        return new AssetsLocalizationsProvider(getApplicationContext());
    }

    protected ConfigProvider createServerConfigSource() {
        AppInfo appInfo = ((LiveAppModule) getAppModule()).getAppInfo();
        // Falls back to the installed version name when no app info was loaded.
        String iTunesVersion = appInfo != null ? appInfo.getITunesVersion() : ((LiveAppModule) getAppModule()).getVersionName();
        return new LiveServerConfigProvider(
                getRequestor(),
                getAppLoadRequest().getAppId(),
                iTunesVersion,
                false,
                getAppLoadRequest().getBranch());
    }

    public String getAppKey() {
        // The key is empty by default and becomes the storage key; the customizable loader
        // overrides it.
        return "";
    }


    public List getAvailableConfigSources() {
        // The list is handed to ConfigLoader, whose ordering decides which provider loadConfig
        // tries first.
        return Lists.newArrayList(createAssetsConfigSource(), createCachedConfigSource(), createServerConfigSource());
    }

    @Override
    protected StorageConfiguration getStorageConfiguration() {
        return new StorageConfiguration.Builder(getApplicationContext())
                .setAppKey(getAppKey())
                .build();
    }

    @Override
    protected Config loadConfig() throws Exception {
        Timber.i("Loading app: " + getAppLoadRequest());
        return loadConfig(getAvailableConfigSources());
    }

    @Override
    public void prepareLoading() throws
            CustomizableAppBlockedException,
            NewVersionAvailableException,
            ChooseBranchException, SnappiiApiException {
        super.prepareLoading();
        appInfoLoader.loadAppInfo();
        // Reads back what loadAppInfo stored; the log shows "null" when nothing was stored.
        AppInfo appInfo = ((LiveAppModule) getAppModule()).getAppInfo();
        Timber.d("AppInfo: " + (appInfo == null ? "null" : new Gson().toJson(appInfo)));
        if (!getAppLoadRequest().isNotCheckUpdate()) {
            checkNotAvailableNewVersionOrThrow(appInfo);
        }
    }

}
