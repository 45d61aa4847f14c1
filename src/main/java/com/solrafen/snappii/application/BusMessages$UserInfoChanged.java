package com.solrafen.snappii.application;

import com.solrafen.snappii.config.UserLoginInfo;

public class BusMessages$UserInfoChanged {
    public final UserLoginInfo loginInfo;

    public BusMessages$UserInfoChanged(UserLoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }
}
