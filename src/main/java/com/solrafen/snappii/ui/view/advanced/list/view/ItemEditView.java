package com.solrafen.snappii.ui.view.advanced.list.view;

import com.solrafen.snappii.database.DatasourceItem;

/**
 * Opens the add or update form of a list's items
 */
public interface ItemEditView {

    void add(DatasourceItem item, DatasourceItem parentItem);

    void edit(DatasourceItem item, DatasourceItem parentItem);
}
