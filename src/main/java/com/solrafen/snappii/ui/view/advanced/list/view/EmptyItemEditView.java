package com.solrafen.snappii.ui.view.advanced.list.view;

import com.solrafen.snappii.database.DatasourceItem;

/**
 * Lists whose items are not added or edited through a form
 */
public class EmptyItemEditView implements ItemEditView {

    @Override
    public void add(DatasourceItem item, DatasourceItem parentItem) {
    }

    @Override
    public void edit(DatasourceItem item, DatasourceItem parentItem) {
    }
}
