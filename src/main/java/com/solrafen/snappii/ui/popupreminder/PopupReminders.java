package com.solrafen.snappii.ui.popupreminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.preferences.PreferenceManager;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * The config's popup reminders: asking to rate the app after it was started rateShowCondition
 * times, and an anonymous user to sign up after signupShowCondition starts (0 = never). Each is
 * shown once.
 */
public class PopupReminders {
    private static final String LAUNCHES = "launches";
    private static final String RATE_SHOWN = "rateShown";
    private static final String SIGNUP_SHOWN = "signupShown";

    private static Config.PopupMessageSettings settings;

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getSharedPreferences("popup_reminders");
    }

    public static void init(Config.PopupMessageSettings popupMessageSettings) {
        settings = popupMessageSettings;
        SharedPreferences preferences = getPreferences();
        preferences.edit().putInt(LAUNCHES, preferences.getInt(LAUNCHES, 0) + 1).apply();
    }

    private static void openStore(Activity activity) {
        String url = settings.useCustomStoreUrl && StringUtils.isNotBlank(settings.customStoreUrl)
                ? settings.customStoreUrl : "market://details?id=" + activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Timber.e(e, "No app opens %s", url);
        }
    }

    private static void openSignup() {
        Config config = SnappiiApplication.getConfig();
        if (config != null && StringUtils.isNotBlank(config.getDefaultSignUpFormId())) {
            SnappiiApplication.getFormManager().pushForm(new SFormValue(config.getDefaultSignUpFormId()));
        }
    }

    public static void showReminders(Activity activity) {
        if (settings == null || activity.isFinishing()) {
            return;
        }
        SharedPreferences preferences = getPreferences();
        int launches = preferences.getInt(LAUNCHES, 0);
        if (settings.rateshowCondition > 0 && launches >= settings.rateshowCondition && !preferences.getBoolean(RATE_SHOWN, false)) {
            preferences.edit().putBoolean(RATE_SHOWN, true).apply();
            new AlertDialog.Builder(activity)
                    .setMessage(Utils.getLocalString("rateAppMessage", "Do you like this app? Please rate it."))
                    .setPositiveButton(Utils.getLocalString("rateButton", "Rate"), (dialog, which) -> openStore(activity))
                    .setNegativeButton(Utils.getLocalString("notNowButton", "Not now"), null)
                    .show();
        } else if (settings.signupShowCondition > 0 && launches >= settings.signupShowCondition
                && !preferences.getBoolean(SIGNUP_SHOWN, false)
                && SnappiiApplication.getInstance().getUserInfo().isAnonymous()) {
            preferences.edit().putBoolean(SIGNUP_SHOWN, true).apply();
            new AlertDialog.Builder(activity)
                    .setMessage(Utils.getLocalString("signupReminderMessage", "Sign up to keep your data with your account."))
                    .setPositiveButton(Utils.getLocalString("signupButton", "Sign up"), (dialog, which) -> openSignup())
                    .setNegativeButton(Utils.getLocalString("notNowButton", "Not now"), null)
                    .show();
        }
    }
}
