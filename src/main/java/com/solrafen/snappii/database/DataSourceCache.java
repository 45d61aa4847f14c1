package com.solrafen.snappii.database;

import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;

public interface DataSourceCache {

    void clear();

    DataSourceSelectResult get(SelectDataQuery query);

    void put(SelectDataQuery query, DataSourceSelectResult value);

    void removeByDataSourceId(int dataSourceId);
}
