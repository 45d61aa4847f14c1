package com.solrafen.snappii.database.orm;

import java.util.Date;
import java.util.Map;

/**
 * One stored row of a data source: the snappii system columns and the field values as a map.
 */
public interface DataSourceRecord {

    Map<String, String> getDataMap();

    Integer getDataSourceId();

    Date getSnappiiLastUpdate();

    String getSnappiiPrimaryKey();

    Integer getSnappiiUserId();

    void setDataMap(Map<String, String> dataMap);
}
