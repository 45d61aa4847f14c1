/*
 * Base for the app's regular screens. onCreate sets a shared layout that holds a toolbar and a
 * content container, applies the app's action-bar style and navigation, and then hands control to
 * the subclass through handleCreate. Canvas-scaled fonts and frames come from a SnappiiResources
 * object, created lazily from the loaded app config. That object is refreshed on each
 * configuration change once it exists.
 */
package com.solrafen.snappii.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.config.CanvasSettings;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.SnappiiResources;
import com.solrafen.snappii.ui.applayouts.RootViewHolderImpl;
import com.solrafen.snappii.utils.Utils;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

public abstract class BaseActivity extends RxPermissionDispatcherActivity implements SnappiiContext {
    private RootViewHolderImpl rootViewHolder;
    private SnappiiResources snappiiResources = null;

    /**
     * Only valid after onCreate has built rootViewHolder. Before that, or when onCreate returned
     * early, rootViewHolder is null.
     */
    protected final ViewGroup getContentContainer() {
        return rootViewHolder.getContentView();
    }

    @Override
    public float getFontSize(float currentSize) {
        return getSnappiiResources().getFontSize(currentSize);
    }

    @Override
    public SnappiiFrame getSnappiiFrame(SnappiiFrame currentFrame) {
        return getSnappiiResources().getSnappiiFrame(currentFrame);
    }

    @Override
    public SnappiiResources getSnappiiResources() {
        if (snappiiResources == null) {
            Config config = SnappiiApplication.getConfig();
            // When no config is loaded, SnappiiResources is built with null canvas settings.
            CanvasSettings canvasSettings = config == null ? null : config.getCanvasSettings();
            snappiiResources = new SnappiiResources(canvasSettings, super.getResources());
        }
        return snappiiResources;
    }

    protected final Toolbar getToolbar() {
        return rootViewHolder.getToolbar();
    }

    public abstract void handleCreate(Intent intent, Bundle bundle);

    protected final View inflateContent(int layoutId) {
        // With attachToRoot set to true, LayoutInflater adds the inflated view to the content
        // container and returns the container, not the inflated view.
        return getLayoutInflater().inflate(layoutId, getContentContainer(), true);
    }

    @Override
    public boolean isOrientationChanged() {
        return getSnappiiResources().isOrientationChanged();
    }

    protected void onBack() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skipped until something has called getSnappiiResources; the first such call builds the
        // object from the current resources anyway.
        if (snappiiResources != null) {
            DisplayMetrics displayMetrics = super.getResources().getDisplayMetrics();
            snappiiResources.updateConfiguration(newConfig, displayMetrics);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_layout);
        // When the config check ends the activity, the toolbar setup and handleCreate are both
        // skipped.
        if (Utils.checkConfigAndGoodbye(this)) {
            return;
        }
        ViewGroup rootView = (ViewGroup) findViewById(R.id.main_content);
        rootViewHolder = new RootViewHolderImpl(rootView);
        setSupportActionBar(rootViewHolder.getToolbar());
        SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
        // A null app module leaves the toolbar without theme styling or navigation setup.
        if (appModule != null) {
            appModule.getActionBarPresenter().applyStyle(this, appModule.getConfig().getAppTheme());
            appModule.getActionBarPresenter().applyNavigation(this, true);
        }
        handleCreate(getIntent(), savedInstanceState);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button goes to onBack, which finishes the activity unless a subclass
        // overrides it.
        if (item.getItemId() == android.R.id.home) {
            onBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
