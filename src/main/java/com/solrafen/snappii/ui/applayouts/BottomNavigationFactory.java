package com.solrafen.snappii.ui.applayouts;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.solrafen.snappii.application.ActionBarPresenter;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.NavigationDivider;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.ui.activities.TabBottomAppActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs in a bar at the bottom: up to five; with more, the fifth is "More", whose list holds the
 * rest (the config's "more-tab-control").
 */
public class BottomNavigationFactory implements NavigationFactory {
    static final int MAX_TABS = 5;
    static final String MORE_TAB_ID = "more-tab-button";

    private final SnappiiAppModule appModule;

    public BottomNavigationFactory(SnappiiAppModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public NavigationPresenter createPresenter(RootViewHolderImpl rootViewHolder) {
        return new BottomNavigationPresenter(appModule, rootViewHolder);
    }

    private static class BottomNavigationPresenter extends NavigationPresenter {
        private final List<Control> barTabs = new ArrayList<>();
        private final List<View> barViews = new ArrayList<>();
        private BottomDecorationLayoutProvider layoutProvider;

        BottomNavigationPresenter(SnappiiAppModule appModule, RootViewHolderImpl rootViewHolder) {
            super(appModule, rootViewHolder);
        }

        @Override
        public void applyNavigation(Activity activity, ActionBarPresenter actionBarPresenter, boolean firstFormForTab) {
            actionBarPresenter.applyNavigation(activity, !firstFormForTab);
            String currentTab = formManager != null ? formManager.getCurrentTab() : null;
            boolean found = false;
            for (int i = 0; i < barTabs.size(); i++) {
                boolean selected = barTabs.get(i).getControlId().equals(currentTab);
                found |= selected;
                layoutProvider.bind(barViews.get(i), barTabs.get(i), selected);
            }
            int last = barTabs.size() - 1;
            if (!found && last >= 0 && MORE_TAB_ID.equals(barTabs.get(last).getControlId())) {
                layoutProvider.bind(barViews.get(last), barTabs.get(last), true);
            }
        }

        @Override
        protected void render(final TabBottomAppActivity activity) {
            rootViewHolder.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            layoutProvider = new BottomDecorationLayoutProvider(appModule.getConfig().getAppTheme());
            List<Control> navigationTabs = new ArrayList<>();
            for (Control tab : tabs) {
                if (!(tab instanceof NavigationDivider)) {
                    navigationTabs.add(tab);
                }
            }
            barTabs.clear();
            if (navigationTabs.size() > MAX_TABS) {
                barTabs.addAll(navigationTabs.subList(0, MAX_TABS - 1));
                Control moreTab = appModule.getConfig().getControlById(MORE_TAB_ID);
                Control moreList = moreTab.getWrappedControl();
                ((SnappiiButton) moreList).setControls(new ArrayList<>(navigationTabs.subList(MAX_TABS - 1, navigationTabs.size())));
                barTabs.add(moreTab);
            } else {
                barTabs.addAll(navigationTabs);
            }

            LinearLayout bar = rootViewHolder.getBottomPanel();
            bar.removeAllViews();
            bar.setBackgroundColor(layoutProvider.getBarColor());
            bar.setVisibility(barTabs.size() > 1 ? View.VISIBLE : View.GONE);
            barViews.clear();
            for (final Control tab : barTabs) {
                View view = layoutProvider.createTabView(bar);
                layoutProvider.bind(view, tab, false);
                view.setOnClickListener(v -> activity.onTabChanged(tab.getControlId()));
                bar.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
                barViews.add(view);
            }
        }
    }
}
