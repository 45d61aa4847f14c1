package com.solrafen.snappii.values;

import com.solrafen.snappii.database.DatasourceItem;

/**
 * A PDF form: the template's path, the filled fields and the data-source item it was opened for.
 */
public class SPdfFormValue extends SPdfDocumentValueBase {
    private static final long serialVersionUID = 1L;

    private DatasourceItem dataSourceItem;

    public SPdfFormValue() {
    }

    public SPdfFormValue(String controlId) {
        super(controlId);
    }

    @Override
    public SPdfFormValue clone(String controlId) {
        return (SPdfFormValue) super.clone(controlId);
    }

    public DatasourceItem getDataSourceItem() {
        return dataSourceItem;
    }

    public void setDataSourceItem(DatasourceItem dataSourceItem) {
        this.dataSourceItem = dataSourceItem;
    }
}
