package com.solrafen.snappii.ui.applayouts;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.ActionBarPresenter;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.config.NavigationSettings;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.NavigationDivider;
import com.solrafen.snappii.config.themes.NavigationTheme;
import com.solrafen.snappii.ui.activities.TabBottomAppActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * Tabs in a side drawer opened from the toolbar, with an optional header (image, signed-in user).
 */
public class SideNavigationFactory implements NavigationFactory {
    private final SnappiiAppModule appModule;

    public SideNavigationFactory(SnappiiAppModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public NavigationPresenter createPresenter(RootViewHolderImpl rootViewHolder) {
        return new SideNavigationPresenter(appModule, rootViewHolder);
    }

    private static class SideNavigationPresenter extends NavigationPresenter {
        private ActionBarDrawerToggle drawerToggle;
        private TabsAdapter adapter;

        SideNavigationPresenter(SnappiiAppModule appModule, RootViewHolderImpl rootViewHolder) {
            super(appModule, rootViewHolder);
        }

        @Override
        public void applyNavigation(Activity activity, ActionBarPresenter actionBarPresenter, boolean firstFormForTab) {
            actionBarPresenter.applyNavigation(activity, true);
            drawerToggle.setDrawerIndicatorEnabled(firstFormForTab);
            rootViewHolder.getDrawerLayout().setDrawerLockMode(firstFormForTab
                    ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.syncState();
            adapter.notifyDataSetChanged();
        }

        @Override
        public boolean backButtonPressed() {
            DrawerLayout drawerLayout = rootViewHolder.getDrawerLayout();
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
            return false;
        }

        private View createHeader(TabBottomAppActivity activity, ListView list, NavigationTheme theme) {
            NavigationSettings settings = appModule.getConfig().getNavigationSettings();
            boolean showUser = settings.isShowSideNavigationUserInfo();
            if (!showUser && StringUtils.isBlank(settings.getHeaderImageUrl())) {
                return null;
            }
            View header = LayoutInflater.from(activity).inflate(R.layout.side_navigation_header, list, false);
            header.setBackgroundColor(theme.getHeaderColor());
            ImageView image = header.findViewById(R.id.image);
            if (StringUtils.isNotBlank(settings.getHeaderImageUrl())) {
                Glide.with(image).load(settings.getHeaderImageUrl()).into(image);
            } else {
                image.setVisibility(View.GONE);
            }
            TextView title = header.findViewById(R.id.title);
            UserLoginInfo user = SnappiiApplication.getInstance().getUserInfo();
            title.setTextColor(theme.getForegroundColor());
            title.setText(showUser && !user.isAnonymous() ? user.getName() + "\n" + user.getEmail() : "");
            title.setVisibility(showUser && !user.isAnonymous() ? View.VISIBLE : View.GONE);
            return header;
        }

        @Override
        public boolean optionsItemSelected(MenuItem item) {
            return drawerToggle.onOptionsItemSelected(item);
        }

        @Override
        protected void render(final TabBottomAppActivity activity) {
            final DrawerLayout drawerLayout = rootViewHolder.getDrawerLayout();
            NavigationTheme theme = appModule.getConfig().getAppTheme().getNavigationTheme();
            rootViewHolder.getBottomPanel().setVisibility(View.GONE);
            drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, rootViewHolder.getToolbar(),
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerToggle.setToolbarNavigationClickListener(v -> activity.onBackPressed());
            drawerLayout.addDrawerListener(drawerToggle);

            ListView list = rootViewHolder.getSideNavigation();
            list.setBackgroundColor(theme.getBackgroundColor());
            View header = createHeader(activity, list, theme);
            if (header != null) {
                list.addHeaderView(header, null, false);
            }
            adapter = new TabsAdapter(theme);
            list.setAdapter(adapter);
            list.setOnItemClickListener((parent, view, position, id) -> {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof Control && !(item instanceof NavigationDivider)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    activity.onTabChanged(((Control) item).getControlId());
                }
            });
            drawerToggle.syncState();
        }

        private class TabsAdapter extends BaseAdapter {
            private final NavigationTheme theme;

            TabsAdapter(NavigationTheme theme) {
                this.theme = theme;
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public Object getItem(int position) {
                return tabs.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getItemViewType(int position) {
                return tabs.get(position) instanceof NavigationDivider ? 1 : 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Control tab = tabs.get(position);
                if (tab instanceof NavigationDivider) {
                    View divider = convertView != null ? convertView
                            : LayoutInflater.from(parent.getContext()).inflate(R.layout.side_navigation_divider, parent, false);
                    divider.setBackgroundColor(theme.getDividerColor());
                    return divider;
                }
                View view = convertView != null ? convertView
                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.more_tab_item, parent, false);
                boolean selected = formManager != null && tab.getControlId().equals(formManager.getCurrentTab());
                view.setBackgroundColor(selected ? theme.getSelectBackgroundColor() : theme.getBackgroundColor());
                TextView title = view.findViewById(R.id.title);
                title.setText(StringUtils.isNotBlank(tab.getName()) ? tab.getName() : tab.getTitle());
                title.setTextColor(selected ? theme.getSelectForegroundColor() : theme.getForegroundColor());
                ImageView image = view.findViewById(R.id.image);
                if (StringUtils.isNotBlank(tab.getImageUrl())) {
                    Glide.with(image).load(tab.getImageUrl()).into(image);
                }
                return view;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public boolean isEnabled(int position) {
                return !(tabs.get(position) instanceof NavigationDivider);
            }
        }
    }
}
