package com.solrafen.snappii.database;

import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One row of a data source: its field values as SValues and as the raw strings they came from,
 * the snappii system columns, and the row it was selected under (parentItem), if any.
 */
public class DatasourceItem implements Serializable {

    private static final long serialVersionUID = -6105957519330516315L;

    private Integer dataSourceId;
    private String snappiiPrimaryKey;
    private String snappiiUserId;
    private Date snappiiLastUpdate;
    private boolean snappiiIsDeleted;
    private HashMap<String, SValue> values = new HashMap<>();
    private HashMap<String, String> rawValues = new HashMap<>();
    private DatasourceItem parentItem;

    public static DatasourceItem createEmpty() {
        return new DatasourceItem();
    }

    /**
     * An empty row of dataSourceId whose parent is the given row.
     */
    public static DatasourceItem createEmptyChild(DatasourceItem parentItem, int dataSourceId) {
        DatasourceItem item = createEmpty();
        item.setDataSourceId(dataSourceId);
        item.setParentItem(parentItem);
        return item;
    }

    /**
     * A row is valid when it knows its data source and has a primary key.
     */
    public static boolean isItemValid(DatasourceItem item) {
        return item != null && item.dataSourceId != null && StringUtils.isNotEmpty(item.snappiiPrimaryKey);
    }

    public DatasourceItem copy() {
        DatasourceItem item = new DatasourceItem();
        item.dataSourceId = dataSourceId;
        item.snappiiPrimaryKey = snappiiPrimaryKey;
        item.snappiiUserId = snappiiUserId;
        item.snappiiLastUpdate = snappiiLastUpdate;
        item.snappiiIsDeleted = snappiiIsDeleted;
        item.values = new HashMap<>(values);
        item.rawValues = new HashMap<>(rawValues);
        item.parentItem = parentItem;
        return item;
    }

    /**
     * An empty row whose parent is this one, for a form that adds a child of this row.
     */
    public DatasourceItem createParentWrapper() {
        DatasourceItem item = createEmpty();
        item.setParentItem(this);
        return item;
    }

    public Integer getDataSourceId() {
        return dataSourceId;
    }

    public DatasourceItem getParentItem() {
        return parentItem;
    }

    public String getPrimaryKey() {
        return snappiiPrimaryKey;
    }

    public Map<String, String> getRawValues() {
        return rawValues;
    }

    public Date getSnappiiLastUpdate() {
        return snappiiLastUpdate;
    }

    public String getSnappiiUserId() {
        return snappiiUserId;
    }

    public Map<String, SValue> getValues() {
        return values;
    }

    public boolean isSnappiiIsDeleted() {
        return snappiiIsDeleted;
    }

    public void setDataSourceId(Integer dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public void setParentItem(DatasourceItem parentItem) {
        this.parentItem = parentItem;
    }

    public void setSnappiiIsDeleted(boolean snappiiIsDeleted) {
        this.snappiiIsDeleted = snappiiIsDeleted;
    }

    public void setSnappiiLastUpdate(Date snappiiLastUpdate) {
        this.snappiiLastUpdate = snappiiLastUpdate;
    }

    public void setSnappiiPrimaryKey(String snappiiPrimaryKey) {
        this.snappiiPrimaryKey = snappiiPrimaryKey;
    }

    public void setSnappiiUserId(String snappiiUserId) {
        this.snappiiUserId = snappiiUserId;
    }

    @Override
    public String toString() {
        return "DatasourceItem{" + dataSourceId + ":" + snappiiPrimaryKey + " " + rawValues + "}";
    }
}
