package com.solrafen.snappii.ui.view.advanced.list.view;

import android.view.ViewGroup;

import com.solrafen.snappii.database.DatasourceItem;

import java.io.Serializable;
import java.util.Collection;

/**
 * Lists without a detail form
 */
public class NoDetailView implements DetailView {

    @Override
    public void attach(ViewGroup container) {
    }

    @Override
    public Serializable getState() {
        return null;
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void hideView() {
    }

    @Override
    public void loadState(Serializable state) {
    }

    @Override
    public void setActivityResults(Collection results) {
    }

    @Override
    public void show(DatasourceItem datasourceItem, DatasourceItem defaultDatasourceItem) {
    }

    @Override
    public void show(DatasourceItem item, String itemFormControlId) {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void showView() {
    }
}
