package com.solrafen.snappii.ui.activities.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.utils.Utils;

/**
 * Settings entry that opens the profile editor; enabled only while a user is logged in.
 */
public class UpdateProfilePreference extends Preference {

    public UpdateProfilePreference(Context context) {
        super(context);
        update();
    }

    public UpdateProfilePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        update();
    }

    public UpdateProfilePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        update();
    }

    public void update() {
        setTitle(Utils.getLocalString("updateProfileButton", "Update profile"));
        setEnabled(SnappiiApplication.getInstance().getUserInfo() != UserLoginInfo.EMPTY_USER);
    }
}
