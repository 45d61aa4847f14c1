/*
 * Hosts the main app screen: it restores or initializes tab state, wires the form dispatcher, and
 * builds the navigation UI. In onCreate it either renders at once or first gets billing permission
 * and runs the billing setup and purchase query, so renderApp is reached only through those
 * callbacks. Between onResumeFragments and onPause it receives EventBus messages, connectivity
 * broadcasts and offline-state callbacks, and onPause removes each registration again. Most events
 * either change tabs, show dialogs, toggle a progress overlay, or restart the activity. Config,
 * the form manager, purchase info and the app module are read from SnappiiApplication rather than
 * held here.
 */
package com.solrafen.snappii.ui.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.ActionBarPresenter;
import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.BusMessages$ChangeTab;
import com.solrafen.snappii.application.BusMessages$ChangeUnfinishedSubmissions;
import com.solrafen.snappii.application.BusMessages$ExitFromApplication;
import com.solrafen.snappii.application.BusMessages$LogoutUser;
import com.solrafen.snappii.application.BusMessages$NeedIapSubscription;
import com.solrafen.snappii.application.BusMessages$NeedSnappiiSubscription;
import com.solrafen.snappii.application.BusMessages$NewVersionAppEvent;
import com.solrafen.snappii.application.BusMessages$OAuthRegistrationEvent;
import com.solrafen.snappii.application.BusMessages$RefreshApplication;
import com.solrafen.snappii.application.BusMessages$ReloadApplication;
import com.solrafen.snappii.application.BusMessages$ShowProgressBar;
import com.solrafen.snappii.application.BusMessages$StartPurchaseEvent;
import com.solrafen.snappii.application.BusMessages$SubmitFinishedEvent;
import com.solrafen.snappii.application.BusMessages$UserInfoChanged;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.audio.AudioController;
import com.solrafen.snappii.audio.PlaybackSession;
import com.solrafen.snappii.broadcastreceiver.ConnectivityChangeReceiver;
import com.solrafen.snappii.config.CanvasSettings;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.iap.IabResult;
import com.solrafen.snappii.iap.InterstitialAdSettings;
import com.solrafen.snappii.iap.PurchaseConfig;
import com.solrafen.snappii.iap.PurchaseHelper;
import com.solrafen.snappii.iap.PurchasesInfo;
import com.solrafen.snappii.interfaces.HasSerializableState;
import com.solrafen.snappii.navigation.AppDispatcher;
import com.solrafen.snappii.navigation.FormManager;
import com.solrafen.snappii.navigation.TransactionCallback;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.OAuthHelper;
import com.solrafen.snappii.network.SnappiiApiClient;
import com.solrafen.snappii.network.commands.SendSubscriptionInfoCommand;
import com.solrafen.snappii.preferences.PreferenceManager;
import com.solrafen.snappii.service.OfflineSubmitService;
import com.solrafen.snappii.service.ShadowSubmitService;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.SnappiiResources;
import com.solrafen.snappii.ui.applayouts.BottomNavigationFactory;
import com.solrafen.snappii.ui.applayouts.NavigationFactory;
import com.solrafen.snappii.ui.applayouts.NavigationPresenter;
import com.solrafen.snappii.ui.applayouts.RootViewHolderImpl;
import com.solrafen.snappii.ui.applayouts.SideNavigationFactory;
import com.solrafen.snappii.ui.fragments.FormFragment;
import com.solrafen.snappii.ui.fragments.IapSubscriptionsDialogFragment;
import com.solrafen.snappii.ui.fragments.SnappiiSubscriptionsDialogFragment;
import com.solrafen.snappii.ui.listeners.TabChanger;
import com.solrafen.snappii.ui.popupreminder.PopupReminders;
import com.solrafen.snappii.ui.view.DataPreloadManager;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.utils.CookieConfirmationDialog;
import com.solrafen.snappii.utils.DoubleActionHandler;
import com.solrafen.snappii.utils.LoginUtils;
import com.solrafen.snappii.utils.StartupManager;
import com.solrafen.snappii.utils.SubmitUtils;
import com.solrafen.snappii.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

/**
 * The activity is passed as its own listener to the navigation dispatcher, to PurchaseHelper
 * setup, query and purchase calls, and to DataPreloadManager, so those objects call back into the
 * methods below.
 */
public class TabBottomAppActivity extends RxPermissionDispatcherActivity implements SnappiiContext, HasSerializableState,
        DataPreloadManager.OfflineStateChangeListener, PurchaseHelper.QueryInventoryFinishedListener,
        PurchaseHelper.OnIabSetupFinishedListener, PurchaseHelper.OnIabPurchaseFinishedListener, TransactionCallback {
    /**
     * Bundle key under which onSaveInstanceState stores the State from getState and onCreate reads
     * it back; with this class name it is "TabBottomAppActivity_state".
     */
    private static final String STATE_KEY = TabBottomAppActivity.class.getSimpleName() + "_state";
    /**
     * Stays null until renderApp runs, which with in-app billing waits for the billing callbacks,
     * so the event handlers that use it check for null first.
     */
    private RootViewHolderImpl rootViewHolder;
    private NavigationPresenter navigationPresenter;
    private AppDispatcher navigator;
    /**
     * Set to an empty string on a fresh start and restored from State on recreation; onTabChanged
     * compares against it to tell a re-tap of the same tab from a real change.
     */
    private String currentTabId;
    private NewSnappiiRequestor requestor;
    private ConnectivityChangeReceiver connectivityChangeReceiver;
    /**
     * Built lazily by getSnappiiResources; onConfigurationChanged only updates it once it exists,
     * because a later lazy build reads the current configuration anyway.
     */
    private SnappiiResources snappiiResources = null;
    /**
     * Created only when the config has a purchase config and billing permission was granted; it is
     * disposed and set back to null in onDestroy.
     */
    private PurchaseHelper purchaseHelper;
    /**
     * exitFromApp exits only when execute() on this handler returns true, and onPause cancels it
     * so a pending press does not carry over after leaving the screen.
     */
    private DoubleActionHandler doubleBackPressHandler = new DoubleActionHandler(2000L);
    /**
     * Kept so that a second new-version event can dismiss a dialog that is still showing before it
     * builds a replacement.
     */
    private AlertDialog updateAppDialog = null;

    @Override
    public float getFontSize(float scale) {
        // Delegates to the lazily created SnappiiResources, so the first call can trigger its
        // construction.
        return getSnappiiResources().getFontSize(scale);
    }

    @Override
    public SnappiiFrame getSnappiiFrame(SnappiiFrame defaultFrame) {
        return getSnappiiResources().getSnappiiFrame(defaultFrame);
    }

    @Override
    public SnappiiResources getSnappiiResources() {
        // The first call builds the resources from the canvas settings, or from null settings when
        // no config is loaded, wrapped around the platform resources from super.getResources().
        if (null == snappiiResources) {
            Config config = SnappiiApplication.getConfig();
            CanvasSettings settings = (config != null) ? config.getCanvasSettings() : null;
            snappiiResources = new SnappiiResources(settings, super.getResources());
        }
        return snappiiResources;
    }

    @Override
    public boolean isOrientationChanged() {
        return getSnappiiResources().isOrientationChanged();
    }

    @Override
    public Serializable getState() {
        // Only the current tab id is saved; all other screen state is rebuilt by renderApp and the
        // form manager.
        State state = new State();
        state.currentTab = currentTabId;
        return state;
    }

    @Override
    public void loadState(Serializable state) {
        // The instanceof test also skips a null state, such as a bundle without this key, and then
        // currentTabId keeps its previous value.
        if (state instanceof State) {
            State loadedState = (State) state;
            currentTabId = loadedState.currentTab;
        }
    }

    public static class State implements Serializable {
        /**
         * A fixed serialVersionUID keeps Java deserialization of a saved State working as long as
         * this value stays the same.
         */
        private static final long serialVersionUID = 6118888163027278892L;

        String currentTab;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration and display metrics on so that isOrientationChanged and the
        // font sizes reflect the rotation.
        if (snappiiResources != null) {
            DisplayMetrics metrics = super.getResources().getDisplayMetrics();
            snappiiResources.updateConfiguration(newConfig, metrics);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Timber.i("onCreate %s", savedInstanceState);
        super.onCreate(savedInstanceState);
        // When the config check returns true, the rest of setup is skipped and every field set
        // below stays null; onDestroy checks each one before use.
        if (Utils.checkConfigAndGoodbye(this)) {
            return;
        }

        requestor = new NewSnappiiRequestor();

        // The platform action bar is hidden because renderApp installs the layout's toolbar
        // through setSupportActionBar.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Config config = SnappiiApplication.getConfig();
        // A null bundle means a fresh start, so tabs, notifications, ads and services are
        // initialized; otherwise only the saved tab id is restored.
        if (savedInstanceState == null) {
            initFirstRun(config);
        } else {
            loadState(savedInstanceState.getSerializable(STATE_KEY));
        }

        // Only created here; it is registered in onResumeFragments and unregistered in onPause.
        connectivityChangeReceiver = new ConnectivityChangeReceiver();

        // The dispatcher reports finished form transactions to onTransactionCompleted through this
        // callback. It is registered here and again on every resume, because onPause unregisters
        // it.
        navigator = new AppDispatcher(this);
        navigator.setCallback(this);
        SnappiiApplication.getFormManager().registerDispatcher(navigator);

        // Reminders are configured here and shown later by showPopups on each resume.
        PopupReminders.init(config.getPopupMessageSettings());
        // With a purchase config present, rendering waits for the billing permission request and
        // the billing setup and query callbacks; without one, the app renders immediately.
        boolean useIAP = config.getPurchaseConfig() != null;
        if (useIAP) applyPurchase();
        else renderApp();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Utils.checkConfigAndGoodbye(this)) {
            return;
        }
        // A new intent delivered to the running activity is handed to StartupManager with the same
        // requestor that renderApp uses for custom startups.
        StartupManager.doStartup(this, intent, requestor);
    }

    /**
     * Runs only on a fresh start. It clears the current tab, resets the form manager's tabs,
     * registers or unregisters push notifications, sets the ad counter, saves theme colors and
     * starts the offline submit service.
     */
    public void initFirstRun(final Config config) {
        Timber.i("initFirstRun");
        currentTabId = "";
        SnappiiApplication.getFormManager().resetTabs();
        applyNotifications();
        initAdSettings(config);
        saveColorSetting(SnappiiApplication.getAppTheme());
        startOfflineSubmitService();
    }

    private NavigationFactory getNavigationFactory(SnappiiAppModule appModule) {
        // A navigation type of 0 selects bottom navigation; any other value, for example 1,
        // selects side navigation.
        int navigationType = appModule.getConfig().getNavigationSettings().getNavigationType();
        if (navigationType != 0) {
            return new SideNavigationFactory(appModule);
        } else {
            return new BottomNavigationFactory(appModule);
        }
    }

    private void applyNotifications() {
        // Registers for pushes when the notification support reports push is supported, otherwise
        // unregisters so no stale registration remains.
        if (appSupportPushNotifications()) {
            registryNotification();
        } else {
            Timber.d("Notifications permission is not granted");
            disableNotifications();
        }
    }

    private void registryNotification() {
        SnappiiApplication instance = SnappiiApplication.getInstance();
        Config config = SnappiiApplication.getConfig();
        // Registration is keyed by the config's app id and is skipped when no config is loaded.
        if (config != null) {
            instance.getAppModule().getNotificationSupport().register(getApplicationContext(), config.getAppId());
        }
    }

    private void disableNotifications() {
        // Unregistering passes the sender id string resource, while registration passes the app
        // id.
        SnappiiApplication.getInstance().getAppModule().getNotificationSupport().unregister(this, getString(R.string.gcm_defaultSenderId));
    }

    private boolean appSupportPushNotifications() {
        return SnappiiApplication.getInstance().getAppModule().getNotificationSupport().isSupportPushNotifications();
    }

    private void initAdSettings(Config config) {
        InterstitialAdSettings adSettings = config.getInterstitialAdSettings();
        // The counter is set to -1 only when interstitial ads are configured to show on tabs;
        // otherwise it is left unchanged.
        if (adSettings != null && adSettings.isShowAdsOnTabs()) {
            SnappiiApplication.getInstance().setAdBoundsCount(-1);
        }
    }

    private void saveColorSetting(AppTheme appTheme) {
        // Stores the theme's background and foreground colors in the "colortheme" preferences;
        // apply() writes them asynchronously without blocking the UI thread.
        SharedPreferences preferences = PreferenceManager.getSharedPreferences("colortheme");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("background", appTheme.getBackgroundColor());
        editor.putInt("foreground", appTheme.getForegroundColor());
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // Back handling runs in priority order: the navigation presenter, then the fragment back
        // stack, then the main form's own back navigation, and only then the configured
        // back-button function.
        if (navigationPresenter != null && navigationPresenter.backButtonPressed()) return;

        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
            return;
        }

        if (!navigateBack()) {
            Config config = SnappiiApplication.getConfig();
            if (config != null) {
                String buttonFunction = config.getBackButtonFunction();
                // For "Close the app", exitFromApp(false) goes through the double-press check;
                // "None" and any other value leave the press unhandled.
                switch (buttonFunction) {
                    case "Close the app":
                        exitFromApp(false);
                        break;
                    case "None":
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the callback drops the dispatcher's reference to this activity before the field
        // itself is released.
        if (null != navigator) {
            navigator.setCallback(null);
            navigator = null;
        }
        if (null != requestor) {
            requestor.destroy();
        }

        if (null != purchaseHelper) {
            Timber.d("Destroying IAP helper");
            // disposeWhenFinished lets any billing operation still running complete before the
            // helper is released.
            purchaseHelper.disposeWhenFinished();
            purchaseHelper = null;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
        // Returning false shows no options menu when the app module or its action bar presenter is
        // missing.
        if (appModule == null) {
            return false;
        }
        ActionBarPresenter presenter = appModule.getActionBarPresenter();
        if (presenter == null) {
            return false;
        }
        inflater.inflate(presenter.getMenu(), menu);
        // The current tab index lets the presenter adjust the menu per tab; onOfflineStateChanged
        // calls invalidateOptionsMenu so this runs again after connectivity changes.
        presenter.configureMenu(this, menu, appModule, SnappiiApplication.getConfig(), SnappiiApplication.getFormManager(), navigationPresenter.getCurrentTabIndex());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Short-circuit order: the action bar presenter handles the item first, then the platform,
        // and the navigation presenter only if neither consumed it.
        return SnappiiApplication.getInstance().getAppModule().getActionBarPresenter().processMenuItemClick(this, item) ||
                super.onOptionsItemSelected(item) ||
                navigationPresenter.optionsItemSelected(item);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BusMessages$ChangeTab changeTab) {
        // Sticky events are removed once handled, because this subscriber registers again on every
        // resume and would otherwise receive the same tab change again.
        EventBus.getDefault().removeStickyEvent(changeTab);
        onTabChanged(changeTab.tabId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusMessages$ChangeUnfinishedSubmissions change) {
        Fragment fragment = getFragmentManager().findFragmentByTag("mainFragment");
        if (fragment instanceof FormFragment) {
            ((FormFragment) fragment).notifyUnfinishedSubmissionsChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusMessages$LogoutUser logoutUser) {
        LoginUtils.logout();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BusMessages$ExitFromApplication exitFromApplication) {
        EventBus.getDefault().removeStickyEvent(exitFromApplication);
        // An exit requested from a popup passes true, which skips the double-press check.
        exitFromApp(true);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BusMessages$NewVersionAppEvent event) {
        // Removed by class, which drops any pending new-version event of this type, not only this
        // instance.
        EventBus.getDefault().removeStickyEvent(BusMessages$NewVersionAppEvent.class);

        // Clears the notification with id 100 before showing the dialog.
        Utils.cancelNotification(this, 100);

        final AppLoadRequest appLoadRequest = new AppLoadRequest(event.appId, event.appBranch);
        // The request is marked with update state 1 and a selected branch, with the update check
        // left enabled; resetLoadRequestState sets these back to 0 and false.
        appLoadRequest.setUpdateState(1);
        appLoadRequest.setBranchSelected(true);
        appLoadRequest.setNotCheckUpdate(false);

        // Dismissing the old dialog first means repeated events leave only one update dialog on
        // screen.
        if (updateAppDialog != null && updateAppDialog.isShowing()) {
            updateAppDialog.dismiss();
        }

        // The dialog cannot be cancelled by back or an outside tap; OK restarts into the new
        // version and Cancel only closes it.
        updateAppDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(Utils.getLocalString(this,
                        "refreshNotificationAlertMessage",
                        R.string.refreshNotificationAlertMessage,
                        event.appName))
                .setMessage(Utils.getLocalString(this,
                        "refreshNotificationDialogMessage",
                        R.string.refreshNotificationDialogMessage,
                        event.appName))
                .setPositiveButton(R.string.okButtonNewVersionAppNotification,
                        (dialog, which) -> {
                            dialog.dismiss();
                            restartAppToNewVersion(appLoadRequest);
                        })
                .setNegativeButton(Utils.getLocalString(this, "cancelButton", R.string.cancelButton),
                        (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void restartAppToNewVersion(AppLoadRequest request) {
        SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
        if (appModule != null) {
            // The restart intent from forceStart is started and this activity finishes, so only
            // the new instance remains; when the module is null, the dialog is already closed and
            // only an error is logged.
            startActivity(appModule.getAppRestarter().forceStart(this, request));
            finish();
        } else {
            Timber.e("AppModule is null");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusMessages$NeedSnappiiSubscription subscription) {
        Config config = SnappiiApplication.getConfig();
        if (config == null) {
            return;
        }

        // The dialog is tinted with the navigation bar color of the theme.
        int themeColor = config.getAppTheme().getNavBarColor();

        int snappiiUserId = SnappiiApplication.getInstance().getUserInfo().getID();
        String creatorId = config.getUserId();
        // Compares the user id as text with the app creator's id; for example, user 42 and creator
        // "42" give true, which tells the dialog the viewer is the app owner.
        boolean isSelfUser = String.valueOf(snappiiUserId).equals(creatorId);

        Config.OwnerInfo ownerInfo = config.getOwnerInfo();

        // Missing owner info passes null phone and email to the dialog.
        String publisherPhone = ownerInfo != null ? ownerInfo.phone : null;
        String publisherEmail = ownerInfo != null ? ownerInfo.email : null;

        SnappiiSubscriptionsDialogFragment subscriptionsDialogFragment = SnappiiSubscriptionsDialogFragment.newInstance(
                publisherPhone,
                publisherEmail,
                themeColor,
                isSelfUser);
        subscriptionsDialogFragment.show(getFragmentManager(), SnappiiSubscriptionsDialogFragment.TAG);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusMessages$NeedIapSubscription subscription) {
        // The caller control id is forwarded so the subscription dialog knows which control asked
        // for it.
        showIapSubscriptionsDialog(subscription.callerControlId);
    }

    private void showIapSubscriptionsDialog(String controlId) {
        PurchasesInfo purchasesInfo = SnappiiApplication.getInstance().getPurchasesInfo();
        Config config = SnappiiApplication.getConfig();
        // Without a config or a purchase config, the dialog is not shown and nothing is reported.
        if (config == null) {
            return;
        }

        PurchaseConfig purchaseConfig = config.getPurchaseConfig();
        if (purchaseConfig == null) {
            return;
        }

        // Only subscriptions the user does not already own are offered; the "monthly" and "yearly"
        // entries are taken from this map, and a missing key passes null to the dialog.
        Map<String, ProductDetails> skuDetails = purchaseHelper.subscriptionsNotOwnedUser(purchasesInfo, purchaseConfig);
        int themeColor = config.getAppTheme().getNavBarColor();
        Config.OwnerInfo ownerInfo = config.getOwnerInfo();

        String publisherPhone = ownerInfo != null ? ownerInfo.phone : null;
        String publisherEmail = ownerInfo != null ? ownerInfo.email : null;

        IapSubscriptionsDialogFragment subscriptionsDialogFragment = IapSubscriptionsDialogFragment.newInstance(
                publisherPhone,
                publisherEmail,
                controlId,
                themeColor,
                skuDetails.get("monthly"),
                skuDetails.get("yearly"));
        subscriptionsDialogFragment.show(getFragmentManager(), IapSubscriptionsDialogFragment.TAG);
    }

    private boolean navigateBack() {
        // Returns false when there is no main fragment, which lets onBackPressed fall through to
        // the configured back-button function; otherwise the form's goBack result decides.
        FormFragment fragment = (FormFragment) getFragmentManager().findFragmentByTag("mainFragment");
        if (fragment != null) {
            return fragment.goBack();
        }
        return false;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BusMessages$ReloadApplication reloadApplication) {
        // Reload and refresh events are handled the same way: both fully restart through
        // reloadApp.
        EventBus.getDefault().removeStickyEvent(reloadApplication);
        reloadApp();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BusMessages$RefreshApplication refreshApplication) {
        EventBus.getDefault().removeStickyEvent(refreshApplication);
        reloadApp();
    }

    private void reloadApp() {
        final SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
        // The app restarter builds an intent from the current module; finishing afterwards removes
        // this instance so the restarted one replaces it.
        startActivity(appModule.getAppRestarter().getRestartIntent(appModule));
        finish();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BusMessages$UserInfoChanged userInfoChanged) {
        EventBus.getDefault().removeStickyEvent(userInfoChanged);
        SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
        // The module decides from the new login info whether a full reload is needed; if so, the
        // load request flags are reset first so the reload does not repeat an update. Otherwise
        // the activity is only recreated.
        if (appModule.shouldReloadAfterLoginChange(userInfoChanged.loginInfo)) {
            resetLoadRequestState(appModule);
            reloadApp();
        } else {
            refresh();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BusMessages$OAuthRegistrationEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        // A WeakReference is passed so the OAuth dialog flow does not keep the activity alive. The
        // work is subscribed on the io scheduler and observed on the main thread because the
        // result touches the UI.
        OAuthHelper.showOAuthDialog(new WeakReference<>(this), event.datasourceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Integer>() {
                    @Override
                    public void onSuccess(Integer value) {
                        // A null result drops the pending submission task identified by the event;
                        // any value restarts the offline submit service so queued submissions are
                        // tried again.
                        if (value == null) {
                            SubmitUtils.removeFormSubmissionTask(TabBottomAppActivity.this, event.submitTaskRecordId);
                        } else {
                            startOfflineSubmitService();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(TabBottomAppActivity.this,
                                Utils.getLocalString("OAuthUnknownErrorMsg", "Unknown error"),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void startOfflineSubmitService() {
        // The action comes from OfflineSubmitService for this context, which starts the service in
        // its offline submit mode.
        Intent intent = new Intent(this, OfflineSubmitService.class);
        intent.setAction(OfflineSubmitService.getOfflineSubmitIntentAction(this));
        startService(intent);
    }

    private void refresh() {
        Timber.i("Refresh activity");
        // recreate() goes through onSaveInstanceState, so currentTabId survives through State.
        recreate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusMessages$ShowProgressBar showProgressBar) {
        // Ignored until renderApp has built the layout; otherwise the content is hidden and an
        // indeterminate progress overlay is shown.
        if (rootViewHolder != null) {
            setVisibility(false);
            rootViewHolder.getProgressLayout().setVisibility(View.VISIBLE);
            rootViewHolder.getProgressBar().setIndeterminate(true);
            rootViewHolder.getProgressBar().setVisibility(View.VISIBLE);

            // The label is shown only when it has non-whitespace text; for example, "  " hides it.
            if (StringUtils.isNotBlank(showProgressBar.label)) {
                rootViewHolder.getProgressLabel().setText(showProgressBar.label);
                rootViewHolder.getProgressLabel().setVisibility(View.VISIBLE);
            } else {
                rootViewHolder.getProgressLabel().setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BusMessages$SubmitFinishedEvent event) {
        // The sticky event is removed only inside this branch, so if it arrives before renderApp
        // it stays sticky and is delivered again on the next registration in onResumeFragments.
        if (rootViewHolder != null) {
            rootViewHolder.getProgressBar().setIndeterminate(false);
            rootViewHolder.getProgressLayout().setVisibility(View.GONE);
            setVisibility(true);
            // A blank form id skips the form notification, but the overlay is still hidden and the
            // content restored.
            if (StringUtils.isNotBlank(event.formId)) {
                Fragment fragment = getFragmentManager().findFragmentByTag("mainFragment");
                if (fragment instanceof FormFragment) {
                    ((FormFragment) fragment).notifySubmitSuccessfullyFinished(event.formId);
                }
            }
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BusMessages$StartPurchaseEvent event) {
        EventBus.getDefault().removeStickyEvent(event);

        // With no helper, for example when billing permission was denied, the purchase is only
        // logged and dropped.
        if (purchaseHelper == null) {
            Timber.e("PurchaseHelper is null while trying to launch purchase process for item %s", event.productId);
            return;
        }

        try {
            switch (event.purchaseItemType) {
                // Subscriptions launch with ProductDetails from the stored purchase info, while
                // "inapp" items launch by product id with request code 5080; any other type does
                // nothing.
                case "subs": {
                    ProductDetails details = SnappiiApplication.getInstance().getPurchasesInfo().getSkuDetails(event.productId);
                    purchaseHelper.launchPurchaseFlow(this, details, this);
                    break;
                }
                case "inapp": {
                    purchaseHelper.launchPurchaseFlow(this, event.productId, 5080, this);
                    break;
                }
            }
        } catch (IllegalStateException e) {
            Timber.e(e);
            Toast.makeText(TabBottomAppActivity.this, "An error occured. Please try again", Toast.LENGTH_SHORT).show();
        } catch (PurchaseHelper.IabAsyncInProgressException e) {
            Timber.e(e);
        }
    }

    private void applyPurchase() {
        // The BILLING permission is requested first. On grant, initPurchase starts setup and
        // rendering waits for the billing callbacks; on denial or error, the app renders without
        // billing.
        new RxPermissionDispatcher(this).request("com.android.vending.BILLING")
                .subscribe(grant -> {
                    if (grant) {
                        initPurchase();
                    } else {
                        Toast.makeText(this, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                        renderApp();
                    }
                }, error -> {
                    Timber.e(error);
                    renderApp();
                });
    }

    private void initPurchase() {
        Timber.i("Start init purchases");
        String key = getString(R.string.iap);
        // The helper uses the application context and the key string resource; startSetup reports
        // to onIabSetupFinished.
        purchaseHelper = new PurchaseHelper(SnappiiApplication.getContext(), key);
        purchaseHelper.enableDebugLogging(true);
        purchaseHelper.startSetup(this);
    }

    private void exitFromApp(boolean fromPopup) {
        // A popup request exits at once, while a back press exits only when the handler's
        // execute() returns true; otherwise a toast asks for another press.
        if (fromPopup || doubleBackPressHandler.execute()) {
            SnappiiApplication.getInstance().getAppModule().getExitBehaviour().exit(this);
        } else {
            Toast.makeText(this, "Press BACK again to exit", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onOfflineStateChanged(boolean offline) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message text is looked up by key, with the English text as the fallback.
        String message = offline ?
                Utils.getLocalString("offlineModeMessage", "Your app is working in offline mode") :
                Utils.getLocalString("onlineModeMessage", "Your app is working in online mode");
        builder.setMessage(message)
                .setPositiveButton("Ok", null)
                .setCancelable(true)
                .create()
                .show();

        //send custom connectivity change event
        sendBroadcast(new Intent("com.snappii_corp.report_document_capture_information_around_me.CONNECTIVITY_CHANGE"));
        // The menu is rebuilt so onCreateOptionsMenu can reflect the new offline state.
        invalidateOptionsMenu();
    }

    @Override
    public void onProgressStateChanged(boolean inProgress) {
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, PurchasesInfo inventory) {
        Timber.i("Query PurchaseInfo finished.");
        updatePurchasesInfo(result, inventory);
        // renderApp runs whether the query succeeded or failed; a failure only leaves the previous
        // purchase info in place.
        renderApp();
    }

    private void updatePurchasesInfo(final IabResult result, final PurchasesInfo purchasesInfo) {
        // On failure, the stored purchase info is left unchanged rather than replaced.
        if (result.isFailure()) {
            Timber.e("Failed to query PurchaseInfo: %s", result);
            return;
        }
        Timber.i("Query PurchaseInfo was successful. PurchasesInfo: %s", purchasesInfo);

        SnappiiApplication.getInstance().setPurchasesInfo(purchasesInfo);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Every registration here is undone in onPause, so listeners, the receiver and EventBus
        // delivery are active only while the activity is resumed.
        SnappiiApplication.getFormManager().registerDispatcher(navigator);
        EventBus.getDefault().register(this);

        SnappiiApplication.getInstance().getAppModule().getLocationProvider().getStrategy().subscribeToUpdates();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.snappii_corp.report_document_capture_information_around_me.CONNECTIVITY_CHANGE");
        // Context.RECEIVER_EXPORTED exists from API 33 (TIRAMISU), so older versions use the
        // overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(connectivityChangeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(connectivityChangeReceiver, filter);
        }
        DataPreloadManager.getInstance().registerStateChangedListener(this);

        Config config = SnappiiApplication.getConfig();
        // The shadow submit runs only when an auto-update form is configured and the app has just
        // returned from the background; clearing the flag limits it to once per return.
        if (config != null && null != config.getAutoUpdateFormId() && SnappiiApplication.isFromBackground()) {
            ShadowSubmitService.startService(this);
            SnappiiApplication.setFromBackground(false);
        }
        // Popup reminders are checked on every resume, not only on the first start.
        showPopups();
    }

    private void showPopups() {
        PopupReminders.showReminders(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering from EventBus first stops events from reaching the activity while the rest
        // is torn down; any audio that is playing is paused.
        EventBus.getDefault().unregister(this);
        AudioController audioController = AudioController.getInstance(this);
        PlaybackSession session = audioController.getCurrentPlaying();
        if (session != null) {
            session.pause();
        }
        SnappiiApplication.getFormManager().unregisterDispatcher();
        doubleBackPressHandler.cancel();
        SnappiiApplication.getInstance().getAppModule().getLocationProvider().getStrategy().unsubscribeToUpdates();
        unregisterReceiver(connectivityChangeReceiver);
        DataPreloadManager.getInstance().unregisterStateChangedListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current tab under STATE_KEY so the savedInstanceState branch of onCreate can
        // restore it.
        outState.putSerializable(STATE_KEY, getState());
    }

    private void resetLoadRequestState(final SnappiiAppModule appModule) {
        // Does nothing when the module or its load request is missing; otherwise it clears the
        // update flags set for a new-version restart.
        if (null == appModule) return;
        final AppLoadRequest request = appModule.getAppLoadRequest();
        if (null == request) return;
        request.setUpdateState(0);
        request.setBranchSelected(false);
        request.setNotCheckUpdate(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void onTabChanged(final String newTabId) {
        Utils.hideKeyboard(this, getCurrentFocus());

        // Re-selecting the current tab returns that tab to its root form. A different tab is
        // handed to TabChanger, and currentTabId changes only if the switch succeeds; for example,
        // current "a" with a failed switch to "b" stays "a".
        if (currentTabId.equals(newTabId)) {
            SnappiiApplication.getFormManager().backToRootForm();
            currentTabId = newTabId;
        } else {
            final TabChanger tabChanger = new TabChanger();
            final boolean isChanged = tabChanger.changeTab(newTabId, this);
            if (isChanged) {
                currentTabId = newTabId;
            }
        }
    }

    @Override
    public void onTransactionCompleted() {
        // Runs after each form transaction and once from renderApp. It reapplies navigation and
        // the action bar according to whether the current form is the tab's first form.
        SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
        ActionBarPresenter actionBarPresenter = appModule.getActionBarPresenter();
        FormManager formManager = SnappiiApplication.getFormManager();
        boolean firstFormForTab = formManager.isFirstFormForTab(formManager.getCurrentTab());
        navigationPresenter.applyNavigation(this, actionBarPresenter, firstFormForTab);
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        // A failed setup or a missing helper falls through to renderApp, so the app still renders
        // without purchase info.
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            Timber.e("Problem setting up in-app billing: %s", result);
        } else {
            if (null != purchaseHelper) {
                Timber.i("Purchases setup finished. %s", result);
                try {
                    // On success, the purchase query runs asynchronously and rendering waits for
                    // onQueryInventoryFinished, hence the early return; if a query is already
                    // running, the app renders now instead.
                    purchaseHelper.updatePurchaseInfo(this);
                } catch (PurchaseHelper.IabAsyncInProgressException e) {
                    Timber.e(e, "queryPurchasedAsync");
                    renderApp();
                }
                return;
            } else {
                Timber.e("PurchaseHelper is null. IabResult: %s", result);
            }
        }
        renderApp();
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, List<Purchase> purchases) {
        Timber.i("Purchase finished: %s", result);

        // A failed or empty purchase changes nothing; on success the purchases are merged into the
        // stored info, or a new one if none exists, and subscriptions are marked not expired.
        if (result.isSuccess() && purchases != null) {
            PurchasesInfo info = SnappiiApplication.getInstance().getPurchasesInfo();
            if (info == null) {
                info = new PurchasesInfo();
            }
            info.isSubscriptionsExpired = false;
            info.addPurchases(purchases);

            SnappiiApplication.getInstance().setPurchasesInfo(info);

            // Each purchase is reported to the server separately, typed by whether it is a
            // subscription.
            for (Purchase purchase : purchases) {
                sendSubscriptionInfo(purchase, info.isSubscriptionType(purchase));
            }

            // The app is rendered again so the UI reflects the new purchases.
            renderApp();
        }
    }

    public void renderApp() {
        Timber.i("renderApp");
        SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
        // The factory picks bottom or side navigation from the config, and its presenter is built
        // on the new root view holder.
        NavigationFactory navigationFactory = getNavigationFactory(appModule);

        View rootView = getWindow().getDecorView();
        // The layout is inflated with the decor view as parent for layout parameters only;
        // attachToRoot is false, so it is not added to the window here.
        ViewGroup root = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.app_activity_layout, (ViewGroup) rootView, false);

        this.rootViewHolder = new RootViewHolderImpl(root);
        this.navigationPresenter = navigationFactory.createPresenter(rootViewHolder);
        setSupportActionBar(rootViewHolder.getToolbar());
        // The presenter is set up with the saved or initial tab id, so a recreated activity
        // reopens on the same tab.
        navigationPresenter.setup(this, SnappiiApplication.getFormManager(), currentTabId);
        appModule.getActionBarPresenter().applyStyle(this, SnappiiApplication.getAppTheme());
        // Applies navigation for the current form right away rather than waiting for the next
        // transaction.
        onTransactionCompleted();
        // Custom startup intents are handled only after navigation exists, because they navigate
        // to forms.
        if (StartupManager.isCustomStartup(getIntent())) {
            StartupManager.doStartup(this, getIntent(), requestor);
        }
        // The cookie dialog appears only when the config uses cookies and the user has not yet
        // made a choice; either answer is stored through setAcceptedCookies.
        boolean isUseCookie = appModule.getConfig().isUseCookie();
        if (isUseCookie) {
            if (!appModule.getAppPrefsProvider().getAppPrefs().isChoosedCookies()) {
                CookieConfirmationDialog.show(this, new CookieConfirmationDialog.Listener() {
                    @Override
                    public void onAccept() {
                        setAcceptedCookies(true);
                    }

                    @Override
                    public void onCancel() {
                        setAcceptedCookies(false);
                    }
                });
            }
        }
    }

    private void setAcceptedCookies(boolean accepted) {
        SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
        // With no app module loaded, the choice is not stored, so the dialog can appear again on
        // the next render.
        if (appModule != null) {
            appModule.getAppPrefsProvider().getAppPrefs().setAcceptedCookies(accepted);
        }
    }

    private void setVisibility(boolean visible) {
        if (rootViewHolder != null) {
            // INVISIBLE keeps each child's layout space. The child with the loader id is skipped
            // so the progress overlay stays visible while the content is hidden.
            int visibility = visible ? View.VISIBLE : View.INVISIBLE;
            ViewGroup rootView = rootViewHolder.getRootView();
            int count = rootView.getChildCount();
            for (int i = 0; i < count; i++) {
                View childAt = rootView.getChildAt(i);
                int id = childAt.getId();
                if (R.id.loader != id) {
                    childAt.setVisibility(visibility);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.i("onActivityResult");
        try {
            // The result is attached to the SBundle that was registered under this request code,
            // if one exists. Any exception is only logged so that super.onActivityResult still
            // runs and fragments still get the result.
            SBundle bundle = ActivityResultBus.getInstance().getData(requestCode);
            if (bundle != null) {
                bundle.setResultCode(resultCode);
                bundle.setData(data);
            }
        } catch (Exception e) {
            Timber.e(e, "OnActivityResult base activity");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void sendSubscriptionInfo(Purchase purchaseInfo, boolean subscriptionType) {
        final String appDbId = String.valueOf(SnappiiApplication.getInstance().getAppModule().getAppId());
        final String snappiiUserId = String.valueOf(SnappiiApplication.getInstance().getUserInfo().getID());
        final String processorUrl = SnappiiApplication.getInstance().getProcessorUrl();

        // Product type 0 marks a subscription and 1 any other purchase; only the first SKU of the
        // purchase is sent, together with its store order id.
        final SendSubscriptionInfoCommand command = new SendSubscriptionInfoCommand.SendSubscriptionInfoRequestBuilder(processorUrl)
                .setAppDbId(appDbId)
                .setUserId(snappiiUserId)
                .setDeviceId(Utils.getDeviceId())
                .setDeviceType(Utils.getDeviceType())
                .setProductType(subscriptionType ? 0 : 1)
                .setStorePurchaseId(purchaseInfo.getOrderId())
                .setSnappiiProductId(purchaseInfo.getSkus().get(0))
                .build();
        // The request runs on the io scheduler and its result is handled on the main thread;
        // success and failure are only logged, so a failed report does not affect the purchase.
        SnappiiApiClient.getInstance().execute(command)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(snappiiResponse -> {
                    Timber.i("sendSubscriptionInfo result = %s", snappiiResponse.getData());
                }, (e) -> {
                    Timber.e(e, "sendSubscriptionInfo");
                });
    }
}
