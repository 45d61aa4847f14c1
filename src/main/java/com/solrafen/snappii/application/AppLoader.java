package com.solrafen.snappii.application;

import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.exceptions.CustomizableAppBlockedException;
import com.solrafen.snappii.application.exceptions.NewVersionAvailableException;
import com.solrafen.snappii.application.live.ChooseBranchException;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.amazon.AmazonConfigurationProvider;
import com.solrafen.snappii.network.amazon.AwsWrapper;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.storage.ExternalStorageProvider;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.storage.StorageConfiguration;
import com.solrafen.snappii.utils.Utils;

import java.io.File;

import timber.log.Timber;

/**
 * Loads an app into its module: app info and checks (prepareLoading), the app's storage, its
 * localized texts, its config (and the uploads of its Amazon settings), its fonts, and the crash
 * report data.
 */
public abstract class AppLoader {
    private final SnappiiAppModule appModule;

    protected AppLoader(SnappiiAppModule appModule) {
        this.appModule = appModule;
    }

    protected abstract CrashReportDataMaker createCrashReportDataMaker();

    protected abstract FontsProvider createFontsProvider();

    protected abstract LocalizationProvider createLocalizationsProvider();

    protected abstract StorageConfiguration getStorageConfiguration();

    protected abstract Config loadConfig() throws Exception;

    public SnappiiAppModule getAppModule() {
        return appModule;
    }

    protected String getAppKeyForCache() {
        return String.valueOf(getAppLoadRequest().getAppId());
    }

    protected AppLoadRequest getAppLoadRequest() {
        return appModule.getAppLoadRequest();
    }

    protected Context getApplicationContext() {
        return appModule.getApplicationContext();
    }

    protected ConfigCache getConfigCache() {
        synchronized (appModule) {
            ConfigCache cache = appModule.getConfigCache();
            if (cache == null) {
                cache = new ConfigCache(getApplicationContext(), getAppKeyForCache());
                appModule.setConfigCache(cache);
            }
            return cache;
        }
    }

    protected File getInternalFileDir() {
        return getApplicationContext().getFilesDir();
    }

    protected NewSnappiiRequestor getRequestor() {
        return appModule.getRequestor();
    }

    public void load() throws Exception {
        prepareLoading();

        StorageConfiguration storageConfiguration = getStorageConfiguration();
        InternalStorageProvider.getInstance().init(storageConfiguration);
        ExternalStorageProvider.getInstance().init(storageConfiguration);

        LocalizationProvider localizationProvider = createLocalizationsProvider();
        try {
            localizationProvider.load();
        } catch (Exception e) {
            Timber.e(e, "Can not load localizations");
        }
        SnappiiApplication.getInstance().setLocalizationProvider(localizationProvider);

        Config config = loadConfig();
        if (config.getAmazonConfiguration() != null) {
            AwsWrapper.init(new AmazonConfigurationProvider(getApplicationContext(), config.getAmazonConfiguration(),
                    getRequestor(), String.valueOf(config.getAppDbId()), Utils.getDeviceId()));
        }

        FontsProvider fontsProvider = createFontsProvider();
        fontsProvider.loadFonts(config.getFonts());
        appModule.setFontsProvider(fontsProvider);

        createCrashReportDataMaker().make();
    }

    public void prepareLoading() throws CustomizableAppBlockedException, NewVersionAvailableException,
            ChooseBranchException, SnappiiApiException {
        Timber.i("Prepare loading: %s", getAppLoadRequest());
    }

    /**
     * An app that is not active (blocked by the server or expired) is not loaded.
     */
    protected void throwAppException(boolean isActive) throws CustomizableAppBlockedException {
        if (!isActive) {
            throw new CustomizableAppBlockedException("The app is blocked or expired");
        }
    }
}
