package com.solrafen.snappii.ui.view.advanced.list.view;

import android.view.ViewGroup;

import com.solrafen.snappii.database.DatasourceItem;

import java.io.Serializable;
import java.util.Collection;

/**
 * Where a list shows the item that was tapped
 */
public interface DetailView {

    void attach(ViewGroup container);

    Serializable getState();

    void hideLoading();

    void hideView();

    void loadState(Serializable state);

    void setActivityResults(Collection results);

    void show(DatasourceItem datasourceItem, DatasourceItem defaultDatasourceItem);

    void show(DatasourceItem item, String itemFormControlId);

    void showLoading();

    void showView();
}
