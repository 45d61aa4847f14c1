package com.solrafen.snappii.ui.view;

import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages$UserInfoChanged;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.LogoutButton;
import com.solrafen.snappii.config.controls.RemoveAccountButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A login, sign-up, logout or delete-account button: the first two work while no user is logged in, the others
 * while one is; the button follows the user's logins and logouts.
 */
public class AccountButtonView extends SCustomButtonView {
    private boolean viewEnabled = true;

    public AccountButtonView(Context context, Control control) {
        super(context, control);
    }

    private boolean isAllowedForUser() {
        UserLoginInfo userInfo = SnappiiApplication.getInstance().getUserInfo();
        boolean anonymous = userInfo == null || userInfo.isAnonymous();
        boolean forLoggedUser = getControl() instanceof LogoutButton || getControl() instanceof RemoveAccountButton;
        return forLoggedUser != anonymous;
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        viewEnabled = enabled;
        super.setViewEnabled(enabled && isAllowedForUser());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChanged(BusMessages$UserInfoChanged event) {
        setViewEnabled(viewEnabled);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setViewEnabled(viewEnabled);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }
}
