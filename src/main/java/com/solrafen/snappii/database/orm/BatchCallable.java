package com.solrafen.snappii.database.orm;

/**
 * Work run in one database transaction by DataSourceHelperImpl.callBatchTasks.
 */
public interface BatchCallable {

    Object call() throws Exception;
}
