package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;

import io.reactivex.Single;

/**
 * Loads the pages of a list's query into its data provider
 */
public interface DataLoader {

    /**
     * Starts over with the query; false when it can't be run
     */
    boolean changeQuery(SelectDataQuery query);

    Single<DatasourceItem> fillItemFromRelationship(DatasourceItem item, DataSource dataSource);

    /**
     * The next page, already added to the data provider
     */
    Single getSingleData();

    boolean hasMoreData();
}
