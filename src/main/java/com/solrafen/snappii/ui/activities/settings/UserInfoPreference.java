/*
 * Login/logout entry whose title and summary follow the current user. update() runs at
 * construction and again whenever SettingsFragment refreshes the user-info entries.
 */
package com.solrafen.snappii.ui.activities.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.utils.Utils;

public class UserInfoPreference extends Preference {
    public UserInfoPreference(Context context) {
        super(context);
        initPreference();
    }

    public UserInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPreference();
    }

    public UserInfoPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPreference();
    }

    private void initPreference() {
        update();
    }

    public void update() {
        UserLoginInfo loginInfo = SnappiiApplication.getInstance().getUserInfo();

        String possibleTitle;
        // EMPTY_USER is compared by identity. For a named user the summary becomes the localized
        // "userNamePlaceholder" label, then ": ", then the name, and the title is the logout text.
        // Otherwise the entry shows the not-registered text with the login title.
        if (loginInfo == UserLoginInfo.EMPTY_USER) {
            setSummary(Utils.getLocalString("loginNotRegisteredText"));
            possibleTitle = "loginButton";
        } else {
            setSummary(Utils.getLocalString("userNamePlaceholder") + ": " + loginInfo.getName());
            possibleTitle = "logoutButton";
        }
        setTitle(Utils.getLocalString(possibleTitle));
    }
}
