package com.solrafen.snappii.database;

import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.DataQueryBase;
import com.solrafen.snappii.database.query.DataSourcePackedRequestResult;
import com.solrafen.snappii.database.query.DataSourceRemoveResult;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.DataSourceUpdateResult;
import com.solrafen.snappii.database.query.DataSourceAddResult;
import com.solrafen.snappii.database.query.RemoveDataQuery;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;

import java.io.IOException;
import java.util.Map;

/**
 * Where DataSourceManager sends the queries of a data source: the local store or the server.
 */
interface Implementation {

    DataSourceAddResult add(int dataSourceId, Map values) throws IOException;

    DataSourceAddResult add(AddDataQuery query) throws IOException;

    DataSourcePackedRequestResult packedRequest(Map<String, DataQueryBase> packedQuery) throws IOException;

    DataSourceRemoveResult remove(int dataSourceId, String primaryKey) throws IOException;

    DataSourceRemoveResult remove(RemoveDataQuery query) throws IOException;

    DataSourceRemoveResult removeAll(int dataSourceId, String enclosingDataSourceId, String enclosingPrimaryKey) throws IOException;

    DataSourceSelectResult select(SelectDataQuery query) throws IOException;

    DataSourceUpdateResult update(UpdateDataQuery query) throws IOException;

    DataSourceUpdateResult update(Integer dataSourceId, String primaryKey, Map values) throws IOException;
}
