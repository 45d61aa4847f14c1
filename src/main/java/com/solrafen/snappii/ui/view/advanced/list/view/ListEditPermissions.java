package com.solrafen.snappii.ui.view.advanced.list.view;

import com.solrafen.snappii.database.DatasourceItem;

/**
 * Update and delete rights per row: granted to all, or to the row's owner when the control allows it
 */
public class ListEditPermissions implements CellViewAdapter.EditPermissions {

    private final boolean update;
    private final boolean delete;
    private final boolean allowChangeToOwner;
    private final int userId;

    public ListEditPermissions(boolean update, boolean delete, boolean allowChangeToOwner, int userId) {
        this.update = update;
        this.delete = delete;
        this.allowChangeToOwner = allowChangeToOwner;
        this.userId = userId;
    }

    private boolean isOwner(DatasourceItem item) {
        return allowChangeToOwner && item != null && String.valueOf(userId).equals(item.getSnappiiUserId());
    }

    @Override
    public boolean canDelete(DatasourceItem item) {
        return delete || isOwner(item);
    }

    @Override
    public boolean canUpdate(DatasourceItem item) {
        return update || isOwner(item);
    }
}
