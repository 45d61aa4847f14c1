/*
 * Builds the settings screen from an XML preference resource, looks up its typed custom entries by
 * key, and attaches click handlers. The handlers cover account deletion over the network, login or
 * logout, the profile update dialog, location settings, OAuth logout and cookie clearing. Entries
 * that do not apply to the current configuration are removed from their categories. The user-info
 * entries are refreshed in onResume and whenever a sticky UserInfoChanged event arrives. EventBus
 * registration lasts from onResume to onPause, and the action bar is styled after the view state
 * is restored.
 */
package com.solrafen.snappii.ui.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.ActionBarPresenter;
import com.solrafen.snappii.application.BusMessages$UserInfoChanged;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.network.SnappiiApiClient;
import com.solrafen.snappii.network.commands.UserDeleteCommand;
import com.solrafen.snappii.network.responses.UserDeleteResponse;
import com.solrafen.snappii.ui.fragments.LoginFragment;
import com.solrafen.snappii.ui.fragments.UpdateUserFragment;
import com.solrafen.snappii.utils.LoginUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class SettingsFragment extends PreferenceFragment {

    private DeleteAccount deleteAccount;
    private DistanceUnitPreference distanceUnitPreference;
    private LocationPreference locationPreference;
    private UserInfoPreference userInfoPreference;
    private UpdateProfilePreference updateProfilePreference;

    /**
     * Returns without styling when there is no app module. The title falls back to the bundled
     * string resource when no localized "settingsTitle" exists.
     */
    private void applyActionBarStyle() {
        SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
        if (appModule == null) return;
        ActionBarPresenter presenter = appModule.getActionBarPresenter();
        AppTheme appTheme = SnappiiApplication.getAppTheme();
        Activity activity = getActivity();

        if (appTheme != null) {
            presenter.applyStyle(activity, appTheme);
        }
        presenter.applyNavigation(activity, true);
        setHasOptionsMenu(true);

        presenter.setTitle(activity, Utils.getLocalString(activity, "settingsTitle",
                R.string.settingsTitle));
    }

    /**
     * The three fields are assigned in onCreateView, so this method may only be called after it
     * has run.
     */
    private void updateUserInfoCategory() {
        userInfoPreference.update();
        updateProfilePreference.update();
        deleteAccount.update();
    }


    /**
     * removeAllCookies(null) clears cookies without a completion callback, and flush() writes the
     * cookie store to persistent storage.
     */
    public void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every key looked up below must exist in the settings XML. The casts assume those entries
        // are declared there with the matching custom classes.
        addPreferencesFromResource(R.xml.settings);
        PreferenceCategory userInfoCategory = (PreferenceCategory) findPreference("user_info_cat");
        userInfoCategory.setTitle(Utils.getLocalString("userInfoButton", "User Info"));
        PreferenceCategory appSettingsCategory = (PreferenceCategory) findPreference("app_settings_cat");
        appSettingsCategory.setTitle(Utils.getLocalString("settingsTitle"));
        deleteAccount = (DeleteAccount)findPreference("pref_delete_account_profile");
        deleteAccount.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A "Yes" in this dialog sends a delete-user request for the current login. A "No"
                // just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(container.getContext());
                builder.setMessage("Do you really want to delete account?")
                        .setPositiveButton(Utils.getLocalString("yesButton",
                                "Yes"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface click, int childID) {
                                click.dismiss();
                                SnappiiApplication snappiiApplication = SnappiiApplication.getInstance();
                                UserLoginInfo loginInfo = snappiiApplication.getUserInfo();
                                Config config = SnappiiApplication.getConfig();
                                String userID = String.valueOf(loginInfo.getID());
                                String requestUrl = SnappiiApplication.getInstance().getProcessorUrl();
                                // The command carries the current user's numeric id as a string,
                                // the user GUID, the configured app id, the device id, and a fixed
                                // platform value of 2.
                                UserDeleteCommand deleteCommand = new UserDeleteCommand.Builder(requestUrl)
                                        .setAppId(config.getAppId())
                                        .setDeviceId(Utils.getDeviceId())
                                        .setPlatform(2)
                                        .setUserId(userID)
                                        .setUserGuidId(loginInfo.getUserGuid())
                                        .build();
                                // The request runs on the io scheduler and its result is delivered
                                // on the main thread, so the toast and the event post below run on
                                // the UI thread.
                                SnappiiApiClient.getInstance().execute(deleteCommand)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .subscribe(new SingleObserver<UserDeleteResponse>() {
                                        @Override
                                        public void onError(Throwable throwable) {
                                            Timber.d(throwable.getMessage());
                                            Toast.makeText(container.getContext().getApplicationContext(),
                                                    "Account could not be deleted. Please try again.",
                                                    Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onSubscribe(Disposable disposable) {

                                        }

                                        @Override
                                        public void onSuccess(UserDeleteResponse userDeleteResponse) {
                                            Timber.d(userDeleteResponse.getData());
                                            // After a successful delete, the stored credentials
                                            // are cleared and a sticky UserInfoChanged with
                                            // EMPTY_USER is posted. onEvent here then switches the
                                            // entries to the logged-out state. Because the event
                                            // is sticky, subscribers that register later also
                                            // receive it.
                                            snappiiApplication.getAppModule().getUserCredentialsProvider().clear();
                                            EventBus.getDefault().postSticky(new BusMessages$UserInfoChanged(UserLoginInfo.EMPTY_USER));
                                        }
                                });
                            }
                        });
                builder.setNegativeButton(Utils.getLocalString("noButton", "No"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface click, int childID) {
                        click.dismiss();
                    }
                });
                builder.show();
                return false;
            }
        });

        distanceUnitPreference = (DistanceUnitPreference) findPreference("pref_distance_unit");
        userInfoPreference = (UserInfoPreference) findPreference("pref_user_info");
        locationPreference = (LocationPreference) findPreference("pref_location");
        locationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), LocationSettingsActivity.class);
                startActivity(intent);
                return false;
            }
        });

        userInfoPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // EMPTY_USER is compared by identity, as a sentinel. A logged-out user either gets
                // the configured default login form pushed onto the form manager or, when no such
                // id is set, the LoginFragment dialog. A logged-in user gets the logout
                // confirmation.
                if (SnappiiApplication.getInstance().getUserInfo() == UserLoginInfo.EMPTY_USER) {
                    android.app.FragmentTransaction fragmentTransaction = getActivity().getFragmentManager().beginTransaction();
                    Config config = SnappiiApplication.getConfig();
                    if(StringUtils.isNotBlank(config.getDefaultLoginFormId())) {
                        SFormValue formValue = new SFormValue(config.getDefaultLoginFormId());
                        SnappiiApplication.getFormManager().pushForm(formValue);
                    } else {
                        DialogFragment dFragment = new LoginFragment();
                        dFragment.show(fragmentTransaction, "user_info_fragment");

                    }
                } else {
                    LoginUtils.logoutConfirmation(getActivity());
                }

                return false;
            }
        });


        updateProfilePreference = (UpdateProfilePreference) findPreference("pref_update_profile");
        updateProfilePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The profile editor is shown as a dialog fragment through the activity's fragment
                // manager.
                FragmentTransaction fragmentTransaction = getActivity().getFragmentManager().beginTransaction();
                DialogFragment dFragment = new UpdateUserFragment();
                dFragment.show(fragmentTransaction, "dialog");
                return false;
            }
        });

        updateUserInfoCategory();

        Preference oAuthLogout = findPreference("pref_oauth_logout");
        // The OAuth logout entry stays only when some data source uses OAuth; otherwise it is
        // removed from the user-info category. Logging out runs in the background, and afterwards
        // the activity is finished.
        if (DataSourceUtils.hasDataSourceWithOAuth()) {
            oAuthLogout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                DataSourceUtils.logoutFromOAuthDataSources();
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                // The fragment may be detached by the time the background logout
                                // completes, so the activity is looked up and checked again.
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        }.execute();
                    return true;
                }
            });
        } else userInfoCategory.removePreference(oAuthLogout);

        PreferenceCategory dataCat = (PreferenceCategory) findPreference("data_cat");

        Preference clearCookiesPreference = findPreference("pref_clear_cookies");

        // The cookie entry stays only when a config exists and reports a web view.
        // CookieSyncManager is initialised before CookieManager is used, and the entry starts
        // enabled only if cookies are present.
        if (SnappiiApplication.getConfig() != null && SnappiiApplication.getConfig().isWebViewExist()) {
            CookieSyncManager.createInstance(getActivity());
            clearCookiesPreference.setEnabled(CookieManager.getInstance().hasCookies());
            clearCookiesPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showConfirmationDialog(preference);
                    return true;
                }
            });
        } else {
            userInfoCategory.removePreference(clearCookiesPreference);
        }

        Preference cookiePreference = findPreference("use_cookie");
        SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
        // The "use_cookie" entry is removed unless an app module exists and its config enables
        // cookie use.
        if (appModule == null || !appModule.getConfig().isUseCookie()) userInfoCategory.removePreference(cookiePreference);

        Preference clearConfigCache = findPreference("clear_config_cache");
        dataCat.removePreference(clearConfigCache);
        clearConfigCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SnappiiAppModule module = SnappiiApplication.getInstance().getAppModule();
                if (module != null) {
                    module.getConfigCache().clear();
                }
                return true;
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Because the subscription is sticky, registering in onResume immediately delivers the last
     * posted UserInfoChanged, on the main thread. If the new login is anonymous and the app module
     * reports it should reload for that login, the login/logout entry is disabled.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BusMessages$UserInfoChanged userInfoChanged) {
        updateUserInfoCategory();
        if (userInfoChanged.loginInfo.isAnonymous() &&
                SnappiiApplication.getInstance().getAppModule().shouldReloadAfterLoginChange(userInfoChanged.loginInfo)) {
            userInfoPreference.setEnabled(false);
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location and distance-unit summaries are re-read on every resume, so returning from
        // LocationSettingsActivity shows current values.
        EventBus.getDefault().register(this);
        locationPreference.updateSummary();
        distanceUnitPreference.updateSummary();
        updateUserInfoCategory();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onCreateView each time view state is restored. It applies the theme,
        // navigation, options menu and title to the host activity.
        applyActionBarStyle();
    }

    /**
     * On OK, the entry's enabled state is re-read from hasCookies() after the cookies are cleared.
     */
    public void showConfirmationDialog(final Preference preference){
        new AlertDialog.Builder(getActivity())
                .setMessage(Utils.getLocalString("deleteDataConfirm", "Are you sure that you want to delete data?"))
                .setCancelable(false)
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(Utils.getLocalString("okButton", "okButton"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearCookies(getActivity());
                        preference.setEnabled(CookieManager.getInstance().hasCookies());
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
}
