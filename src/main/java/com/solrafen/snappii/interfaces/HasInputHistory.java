package com.solrafen.snappii.interfaces;

import com.solrafen.snappii.ui.adapters.FilteredItemsAdapterBase;

import java.util.List;

public interface HasInputHistory {
    void addHistoryItem(String item);

    String getCurrentValue();

    List<String> getHistoryItems();

    boolean isHistoryEnabled();

    void removeHistoryItem(int index);

    void setHistoryAdapter(FilteredItemsAdapterBase adapter);

    void setHistoryEnabled(boolean enabled);
}
