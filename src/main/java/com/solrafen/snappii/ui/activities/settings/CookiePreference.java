/*
 * Shows the stored cookie-acceptance choice as a Yes/No summary and lets the user change it
 * through a confirmation dialog. The constructor reads the choice from the app module's prefs. A
 * click opens the dialog: accepting stores true, and cancelling stores false and empties the
 * WebView cookie store. Without an app module the preference reads Off and stays disabled, so the
 * click path is not reachable.
 */
package com.solrafen.snappii.ui.activities.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.webkit.CookieManager;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.utils.CookieConfirmationDialog;

public class CookiePreference extends Preference {

    public CookiePreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setTitle("Use cookie");
        SnappiiAppModule module = SnappiiApplication.getInstance().getAppModule();
        if (module == null) {
            //app module is not available, so the preference is disabled
            setSummary("Off");
            setEnabled(false);
        } else {
            changeSummary(module.getAppPrefsProvider().getAppPrefs().isAcceptedCookies());
        }
    }

    private void changeSummary(boolean isAccepted) {
        setSummary(isAccepted ? "Yes" : "No");
    }

    private void clearCookies(Context context) {
        // Passing null means no completion callback is wanted; flush then writes the emptied store
        // to persistent storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    private void setAcceptedCookies(boolean isAccepted) {
        // The module is looked up again at call time; when it is absent, neither the pref nor the
        // summary changes.
        SnappiiAppModule module = SnappiiApplication.getInstance().getAppModule();
        if (module != null) {
            module.getAppPrefsProvider().getAppPrefs().setAcceptedCookies(isAccepted);
            changeSummary(isAccepted);
        }
    }

    @Override
    protected void onClick() {
        CookieConfirmationDialog.show(getContext(), new CookieConfirmationDialog.Listener() {
            @Override
            public void onAccept() {
                setAcceptedCookies(true);
            }

            @Override
            public void onCancel() {
                setAcceptedCookies(false);
                clearCookies(getContext());
            }
        });
    }
}
