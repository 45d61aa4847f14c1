package com.solrafen.snappii.database;

import java.io.Serializable;

/**
 * Sorting by one field, "ASC" or "DESC". Only checked options take part in a select.
 */
public class SortOption implements Serializable {

    private static final long serialVersionUID = -1290346452370931863L;

    private String fieldId;
    private String sortType = "ASC";
    private boolean checked;

    public SortOption() {
    }

    public SortOption(SortOption option) {
        this.fieldId = option.fieldId;
        this.sortType = option.sortType;
        this.checked = option.checked;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getSortType() {
        return sortType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }
}
