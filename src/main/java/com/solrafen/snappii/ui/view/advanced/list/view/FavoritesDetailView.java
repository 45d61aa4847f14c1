package com.solrafen.snappii.ui.view.advanced.list.view;

import android.view.ViewGroup;

import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.utils.FavoritesUtils;

import java.io.Serializable;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * A favorite in reference mode opens the detail form of the list it was taken from
 */
public class FavoritesDetailView implements DetailView {

    private final DetailView detailView;

    public FavoritesDetailView(DetailView detailView) {
        this.detailView = detailView;
    }

    @Override
    public void attach(ViewGroup container) {
        detailView.attach(container);
    }

    @Override
    public Serializable getState() {
        return detailView.getState();
    }

    @Override
    public void hideLoading() {
        detailView.hideLoading();
    }

    @Override
    public void hideView() {
        detailView.hideView();
    }

    @Override
    public void loadState(Serializable state) {
        detailView.loadState(state);
    }

    @Override
    public void setActivityResults(Collection results) {
        detailView.setActivityResults(results);
    }

    @Override
    public void show(DatasourceItem datasourceItem, DatasourceItem defaultDatasourceItem) {
        String detailViewId = FavoritesUtils.getDetailViewId(defaultDatasourceItem);
        if (StringUtils.isNotEmpty(detailViewId)) {
            detailView.show(datasourceItem, detailViewId);
        } else {
            detailView.show(datasourceItem, defaultDatasourceItem);
        }
    }

    @Override
    public void show(DatasourceItem item, String itemFormControlId) {
        detailView.show(item, itemFormControlId);
    }

    @Override
    public void showLoading() {
        detailView.showLoading();
    }

    @Override
    public void showView() {
        detailView.showView();
    }
}
