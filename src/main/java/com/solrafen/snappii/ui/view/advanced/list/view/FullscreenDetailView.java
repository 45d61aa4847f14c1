package com.solrafen.snappii.ui.view.advanced.list.view;

import android.os.Bundle;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.iap.InterstitialAdSettings;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.values.SFormValue;

/**
 * Opens the detail form of the tapped item as a screen of its own
 */
public class FullscreenDetailView extends NoDetailView {

    private final UniversalForm detailForm;
    private final String parentControlId;

    public FullscreenDetailView(UniversalForm detailForm, String parentControlId) {
        this.detailForm = detailForm;
        this.parentControlId = parentControlId;
    }

    @Override
    public void show(DatasourceItem datasourceItem, DatasourceItem defaultDatasourceItem) {
        if (detailForm != null) {
            show(datasourceItem, detailForm.getControlId());
        }
    }

    @Override
    public void show(DatasourceItem item, String itemFormControlId) {
        SnappiiApplication application = SnappiiApplication.getInstance();
        InterstitialAdSettings interstitialAdSettings = SnappiiApplication.getConfig().getInterstitialAdSettings();
        if (interstitialAdSettings != null && interstitialAdSettings.isShowAdsOnDetailViews()) {
            application.setAdBoundsCount(application.getAdBoundsCount() + 1);
        }
        SFormValue value = new SFormValue(itemFormControlId);
        value.setDatasourceItem(item);
        Bundle bundle = new Bundle();
        bundle.putString("parentControlId", parentControlId);
        SnappiiApplication.getFormManager().pushForm(value, NavigationAction.ADVANCED_CONTROL_ENTER_DETAIL_VIEW, bundle);
    }
}
