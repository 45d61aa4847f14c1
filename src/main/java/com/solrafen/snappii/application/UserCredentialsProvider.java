package com.solrafen.snappii.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.solrafen.snappii.config.UserLoginInfo;

/**
 * Keeps the signed-in user on the device; with nobody signed in the user is the anonymous
 * UserLoginInfo.EMPTY_USER.
 */
public class UserCredentialsProvider {
    private static final String USER_INFO = "userInfo";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public UserCredentialsProvider(Context context) {
        this.preferences = context.getSharedPreferences("user_credentials", Context.MODE_PRIVATE);
    }

    public void clear() {
        preferences.edit().remove(USER_INFO).apply();
    }

    public UserLoginInfo getUserInfo() {
        String json = preferences.getString(USER_INFO, null);
        UserLoginInfo info = json == null ? null : gson.fromJson(json, UserLoginInfo.class);
        return info != null ? info : UserLoginInfo.EMPTY_USER;
    }

    public void storeUserInfo(UserLoginInfo userInfo) {
        if (userInfo == null) {
            clear();
        } else {
            preferences.edit().putString(USER_INFO, gson.toJson(userInfo)).apply();
        }
    }
}
