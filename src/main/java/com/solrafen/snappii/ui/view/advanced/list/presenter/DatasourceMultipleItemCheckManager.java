package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.DatasourceItem;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Any number of data source items checked, told apart by their data source and primary key
 */
public class DatasourceMultipleItemCheckManager extends AbstractCheckManager {

    protected final Set<Integer> checked = new LinkedHashSet<>();

    @Override
    public int getItemCheckedCount() {
        return checked.size();
    }

    @Override
    public int getItemHashCode(Object item) {
        DatasourceItem dsItem = (DatasourceItem) item;
        return (dsItem.getDataSourceId() + "_" + dsItem.getPrimaryKey()).hashCode();
    }

    @Override
    public boolean isItemChecked(Object item) {
        return item != null && checked.contains(getItemHashCode(item));
    }

    @Override
    public void setCheckedItems(List items) {
        checked.clear();
        for (Object item : items) {
            checked.add(getItemHashCode(item));
        }
    }

    @Override
    public void setItemChecked(Object item, boolean isChecked) {
        if (isChecked) {
            checked.add(getItemHashCode(item));
        } else {
            checked.remove(getItemHashCode(item));
        }
    }

    @Override
    public void uncheckAllItems() {
        checked.clear();
    }
}
