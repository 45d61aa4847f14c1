package com.solrafen.snappii.ui.view.advanced.list.view;

import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.values.SFormValue;

/**
 * The rows of a data source list
 */
public interface CellViewAdapter {

    CellViewState getCellViewState();

    void setCellViewState(CellViewState state);

    void setListener(Listener listener);

    interface Listener {
        void onItemCheck(int position, boolean selected);

        void onItemClick(int position);

        void onItemDelete(int position);

        void onItemEdit(int position);

        /**
         * A button inside the cell of the row at position (the tag) was clicked
         */
        void onSButtonClicked(int tag, SFormValue scope, SView view);
    }

    interface EditPermissions {
        boolean canDelete(DatasourceItem item);

        boolean canUpdate(DatasourceItem item);
    }
}
