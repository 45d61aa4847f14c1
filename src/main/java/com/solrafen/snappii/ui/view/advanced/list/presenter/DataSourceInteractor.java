package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceRemoveResult;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;

import io.reactivex.Single;

import java.io.IOException;

/**
 * Data source requests of the lists, as singles that run where they are subscribed
 */
public class DataSourceInteractor {

    public DataSourceInteractor() {
    }

    public Single<DataSourceSelectResult> load(SelectDataQuery query) {
        return Single.fromCallable(() -> {
            DataSourceSelectResult result = DataSourceManager.getInstance().selectSync(query);
            if (!result.isSuccess()) {
                throw new IOException("Data source " + query.getDataSourceId() + " failed to load");
            }
            return result;
        });
    }

    public Single<DataSourceRemoveResult> removeItem(DatasourceItem item) {
        return Single.fromCallable(() -> DataSourceManager.getInstance().remove(item.getDataSourceId(), item.getPrimaryKey()));
    }
}
