package com.solrafen.snappii.ui.view.advanced.list.presenter;

import android.database.DataSetObserver;

import com.solrafen.snappii.database.DatasourceItem;

/**
 * The items a list shows, with their checked state
 */
public interface CheckableDataProvider {

    int getCount();

    DatasourceItem getItem(int position);

    boolean isItemChecked(int position);

    void registerObserver(DataSetObserver observer);

    void unregisterObserver(DataSetObserver observer);
}
