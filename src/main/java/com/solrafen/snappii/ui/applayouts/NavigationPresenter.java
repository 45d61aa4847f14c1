package com.solrafen.snappii.ui.applayouts;

import android.app.Activity;
import android.view.MenuItem;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.ActionBarPresenter;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.config.UserTypeSettings;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.NavigationDivider;
import com.solrafen.snappii.navigation.FormManager;
import com.solrafen.snappii.ui.activities.TabBottomAppActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's navigation between the config's tabs: shows them, switches tabs on the user's choice
 * (through TabBottomAppActivity.onTabChanged) and marks the current one.
 */
public abstract class NavigationPresenter {
    protected final SnappiiAppModule appModule;
    protected final RootViewHolderImpl rootViewHolder;
    protected final List<Control> tabs = new ArrayList<>();
    protected FormManager formManager;

    protected NavigationPresenter(SnappiiAppModule appModule, RootViewHolderImpl rootViewHolder) {
        this.appModule = appModule;
        this.rootViewHolder = rootViewHolder;
    }

    /**
     * The config's tabs that the signed-in user may see, in config order (dividers kept).
     */
    protected static List<Control> getVisibleTabs(SnappiiAppModule appModule) {
        List<Control> result = new ArrayList<>();
        String userType = SnappiiApplication.getInstance().getUserInfo().getUserType();
        for (Object item : appModule.getConfig().getTabs()) {
            Control tab = (Control) item;
            UserTypeSettings userTypes = tab.getAllowedUserTypes();
            if (tab instanceof NavigationDivider || userTypes == null || userTypes.isTypeAllowed(userType)) {
                result.add(tab);
            }
        }
        return result;
    }

    public abstract void applyNavigation(Activity activity, ActionBarPresenter actionBarPresenter, boolean firstFormForTab);

    /**
     * @return true when the back press was used by the navigation itself
     */
    public boolean backButtonPressed() {
        return false;
    }

    public int getCurrentTabIndex() {
        String currentTab = formManager != null ? formManager.getCurrentTab() : null;
        int index = 0;
        for (Control tab : tabs) {
            if (tab instanceof NavigationDivider) {
                continue;
            }
            if (tab.getControlId().equals(currentTab)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public boolean optionsItemSelected(MenuItem item) {
        return false;
    }

    protected abstract void render(TabBottomAppActivity activity);

    public void setup(TabBottomAppActivity activity, FormManager formManager, String currentTabId) {
        this.formManager = formManager;
        tabs.clear();
        tabs.addAll(getVisibleTabs(appModule));
        activity.setContentView(rootViewHolder.getRootView());
        render(activity);
        if (currentTabId == null || currentTabId.isEmpty()) {
            for (Control tab : tabs) {
                if (!(tab instanceof NavigationDivider)) {
                    activity.onTabChanged(tab.getControlId());
                    break;
                }
            }
        }
    }
}
