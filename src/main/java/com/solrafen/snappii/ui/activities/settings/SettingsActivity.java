/*
 * Hosts SettingsFragment inside the app's shared root layout and toolbar. It registers itself with
 * the form manager as a temporary "settings-tab" tab and remembers the tab that was current
 * before, so that leaving settings can restore it. That previous tab is saved and restored with
 * the instance state. The navigation dispatcher is registered with the form manager only between
 * onResume and onPause.
 */
package com.solrafen.snappii.ui.activities.settings;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.navigation.SettingsDispatcher;
import com.solrafen.snappii.ui.applayouts.RootViewHolderImpl;
import com.solrafen.snappii.utils.Utils;

public class SettingsActivity extends AppCompatActivity {

    private SettingsDispatcher dispatcher;
    private String oldTab;

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // Back first pops nested settings screens from the fragment back stack. Only when the
        // stack is empty does it drop the settings tab, restore the previous tab and finish.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        } else {
            SnappiiApplication.getFormManager().removeTab("settings-tab");
            SnappiiApplication.getFormManager().forceSetCurrentTab(oldTab);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the config check returns true, onCreate returns before any layout is set, and
        // dispatcher stays null.
        if (Utils.checkConfigAndGoodbye(this)) return;

        View rootView = getWindow().getDecorView();
        ViewGroup container = (ViewGroup) getLayoutInflater().inflate(R.layout.app_activity_layout, (ViewGroup) rootView, false);
        RootViewHolderImpl layout = new RootViewHolderImpl(container);
        setContentView(layout.getRootView());
        setSupportActionBar(layout.getToolbar());

        // This block runs only on first creation. After recreation the framework restores the
        // fragment itself. Repeating the tab steps would add the settings tab again and record
        // "settings-tab" as oldTab, so back would no longer return to the original tab.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(layout.getContentView().getId(), new SettingsFragment(), "settingsFragment")
                    .commit();

            oldTab = SnappiiApplication.getFormManager().getCurrentTab();
            SnappiiApplication.getFormManager().addTab("settings-tab");
            SnappiiApplication.getFormManager().forceSetCurrentTab("settings-tab");
        }

        // The dispatcher targets the same content container that the settings fragment was placed
        // in.
        dispatcher = new SettingsDispatcher(this, layout.getContentView().getId());
    }

    @Override
    protected void onDestroy() {
        dispatcher = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home/up button follows the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause, and registering after super.onResume, keeps the
        // dispatcher attached only while the activity is in the foreground.
        SnappiiApplication.getFormManager().unregisterDispatcher();
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // oldTab comes back here because onCreate assigns it only when there is no saved
            // state.
            oldTab = savedInstanceState.getString("old-tab");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SnappiiApplication.getFormManager().registerDispatcher(dispatcher);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("old-tab", oldTab);
    }
}
