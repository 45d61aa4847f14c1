package com.solrafen.snappii.database;

import java.util.List;
import java.util.Map;

/**
 * Told by DataSourceManager when rows of a data source it registered for change.
 */
public interface DataSourceInvalidateListener {

    enum Reason {
        RECORD_ADDED, RECORD_UPDATED, RECORD_DELETED, DATA_CHANGED
    }

    /**
     * @param primaryKeys the snappii primary keys of the affected rows
     * @param extra       the values that were written, if any
     */
    void onDataSourceInvalidated(int dataSourceId, Reason reason, List<String> primaryKeys, Map<String, String> extra);
}
