package com.solrafen.snappii.application;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.navigation.FormManager;
import com.solrafen.snappii.ui.activities.settings.SettingsActivity;
import com.solrafen.snappii.ui.fragments.LoginFragment;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * The action bar of the app's screens: colours of the app theme, title, up button, and the app
 * menu (settings, log in / log out on the first tab's root form when the config asks for them).
 */
public class ActionBarPresenter {

    private static ActionBar getActionBar(Activity activity) {
        return activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    }

    public void applyNavigation(Activity activity, boolean showBack) {
        setDisplayHomeAsUpEnabled(activity, showBack);
    }

    public void applyStyle(Activity activity, AppTheme appTheme) {
        ActionBar actionBar = getActionBar(activity);
        if (actionBar == null || appTheme == null) {
            return;
        }
        int barColor = appTheme.getNavBarColor();
        actionBar.setBackgroundDrawable(new ColorDrawable(barColor));
        View toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar instanceof Toolbar) {
            int textColor = ColorUtils.calculateLuminance(barColor) > 0.5 ? Color.BLACK : Color.WHITE;
            ((Toolbar) toolbar).setTitleTextColor(textColor);
            toolbar.setBackgroundColor(barColor);
        }
    }

    public void configureMenu(Activity activity, Menu menu, SnappiiAppModule appModule, Config config, FormManager formManager, int currentTabIndex) {
        boolean firstTabRoot = config != null && currentTabIndex == 0 && formManager.isFirstFormForTab(formManager.getCurrentTab());
        boolean anonymous = SnappiiApplication.getInstance().getUserInfo().isAnonymous();

        MenuItem settings = menu.findItem(R.id.menu_settings);
        settings.setTitle(Utils.getLocalString("settingsTitle", "Settings"));
        settings.setVisible(firstTabRoot && config.isShowSettingsButtonOnFirstTab());

        MenuItem login = menu.findItem(R.id.menu_login);
        login.setTitle(anonymous ? Utils.getLocalString("loginButton", "Log in") : Utils.getLocalString("logoutButton", "Log out"));
        login.setVisible(firstTabRoot && config.isShowLoginButtonOnFirstTab());
    }

    public int getMenu() {
        return R.menu.app_menu;
    }

    public boolean processMenuItemClick(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            activity.startActivity(new Intent(activity, SettingsActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_login) {
            if (!SnappiiApplication.getInstance().getUserInfo().isAnonymous()) {
                EventBus.getDefault().post(new BusMessages$LogoutUser());
            } else {
                Config config = SnappiiApplication.getConfig();
                if (config != null && StringUtils.isNotBlank(config.getDefaultLoginFormId())) {
                    SnappiiApplication.getFormManager().pushForm(new SFormValue(config.getDefaultLoginFormId()));
                } else {
                    new LoginFragment().show(activity.getFragmentManager(), "dialog");
                }
            }
            return true;
        }
        return false;
    }

    public void setDisplayHomeAsUpEnabled(Activity activity, boolean enabled) {
        ActionBar actionBar = getActionBar(activity);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    public void setTitle(Activity activity, String title) {
        ActionBar actionBar = getActionBar(activity);
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else if (activity != null) {
            activity.setTitle(title);
        }
    }
}
