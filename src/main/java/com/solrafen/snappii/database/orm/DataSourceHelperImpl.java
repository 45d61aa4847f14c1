package com.solrafen.snappii.database.orm;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * A table of data-source rows: the local sources' own rows (LocalDataSourceHelper) or the offline
 * copy of remote ones (ShadowDataSourceHelper).
 */
public interface DataSourceHelperImpl {

    String add(int dataSourceId, int userId, Map data) throws SQLException;

    Object callBatchTasks(BatchCallable callable) throws SQLException;

    void clear(int dataSourceId) throws SQLException;

    void clearAll() throws SQLException;

    void remove(int dataSourceId, List primaryKeys) throws SQLException;

    List select(int dataSourceId);

    DataSourceRecord update(int dataSourceId, int userId, String snappiiPrimaryKey, Map data) throws SQLException;

    void updateOrCreate(int dataSourceId, int userId, String snappiiPrimaryKey, Map data) throws SQLException;
}
