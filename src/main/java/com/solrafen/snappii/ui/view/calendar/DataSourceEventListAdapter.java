/*
 * Adapts data source rows to calendar event items and rebuilds its list from the provider whenever
 * the provider signals a change. Rows the transformer rejects are skipped, and a parallel list
 * keeps each event's provider index so selection state can be read back from the provider.
 */
package com.solrafen.snappii.ui.view.calendar;

import android.database.DataSetObserver;

import com.solrafen.snappii.calendar.BaseEventListAdapter;
import com.solrafen.snappii.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceDataProvider;

import java.util.ArrayList;

public class DataSourceEventListAdapter extends BaseEventListAdapter {

    private final DataSourceDataProvider dataProvider;
    private final EventItemTransformer transformer;
    private final ArrayList<EventItem> items;
    /**
     * providerPositions.get(i) is the provider index of items.get(i). Example: rows A, B and C
     * with B rejected give items for A and C and positions 0 and 2.
     */
    private final ArrayList<Integer> providerPositions = new ArrayList<>();
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateItems();

        }

        @Override
        public void onInvalidated() {
            updateItems();
        }
    };

    /**
     * Items stay empty until the provider first notifies the registered observer.
     */
    public DataSourceEventListAdapter(DataSourceDataProvider dataProvider, EventItemTransformer transformer) {
        this.dataProvider = dataProvider;
        dataProvider.registerObserver(observer);
        this.transformer = transformer;
        items = new ArrayList<>();
    }

    private void updateItems() {
        items.clear();
        providerPositions.clear();
        int providerPosition = 0;
        for (DatasourceItem item : dataProvider.getItems()) {
            EventItem eventItem = transformer.transform(item);
            if (eventItem != null) {
                items.add(eventItem);
                providerPositions.add(providerPosition);
            }
            providerPosition++;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public EventItem getItem(int position) {
        EventItem eventItem = items.get(position);
        // The selected flag is refreshed from the provider on every lookup, so it follows check
        // changes that trigger no rebuild.
        eventItem.setSelected(dataProvider.isItemChecked(providerPositions.get(position)));
        return eventItem;
    }
}
