/*
 * Settings entry titled Delete account, enabled only while the application's user info is not the
 * EMPTY_USER instance. update re-applies the title and enabled state, so it can be called again to
 * refresh after the login state changes; every constructor runs it once.
 */
package com.solrafen.snappii.ui.activities.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;

public class DeleteAccount extends Preference {

    public DeleteAccount(final Context context) {
        super(context);
        initPreference();
    }

    public DeleteAccount(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPreference();
    }

    public DeleteAccount(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initPreference();
    }

    private void initPreference() {
        update();
    }

    public void update() {
        setTitle("Delete account");
        // Compared by reference, so only that exact EMPTY_USER object counts as signed out.
        setEnabled(SnappiiApplication.getInstance().getUserInfo() != UserLoginInfo.EMPTY_USER);
    }

}
