package com.solrafen.snappii.ui.view.advanced.list.presenter;

import android.database.DataSetObservable;

import com.solrafen.snappii.database.DatasourceItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The data source items loaded so far for a list; observers hear of every change
 */
public class DataSourceDataProvider extends DataSetObservable implements CheckableDataProvider {

    private final List<DatasourceItem> items = new ArrayList<>();
    private CheckManager checkManager;

    public DataSourceDataProvider() {
    }

    protected void addAll(Collection<DatasourceItem> newItems) {
        items.addAll(newItems);
        notifyChanged();
    }

    protected void clear() {
        items.clear();
        notifyChanged();
    }

    public CheckManager getCheckManager() {
        return checkManager;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DatasourceItem getItem(int position) {
        return items.get(position);
    }

    public List<DatasourceItem> getItems() {
        return items;
    }

    @Override
    public boolean isItemChecked(int position) {
        return checkManager != null && position >= 0 && position < items.size() && checkManager.isItemChecked(items.get(position));
    }

    protected void remove(DatasourceItem item) {
        items.remove(item);
        notifyChanged();
    }

    public void setCheckManager(CheckManager checkManager) {
        this.checkManager = checkManager;
    }
}
