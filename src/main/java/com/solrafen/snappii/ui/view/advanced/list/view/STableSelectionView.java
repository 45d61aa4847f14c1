package com.solrafen.snappii.ui.view.advanced.list.view;

import android.content.Context;

import com.solrafen.snappii.ui.view.advanced.list.presenter.CheckableDataProvider;

/**
 * Rows with check boxes; the checked ones are this view's value
 */
public class STableSelectionView extends SAdvancedListView {

    public STableSelectionView(Context context) {
        super(context);
    }

    @Override
    public void initAdapter(CheckableDataProvider dataProvider, CellViewAdapter.EditPermissions editPermissions) {
        super.initAdapter(dataProvider, editPermissions);
        getAdapter().setCellViewState(CellViewState.SELECTION);
    }

    @Override
    public void onCloseShare() {
        super.onCloseShare();
        getAdapter().setCellViewState(CellViewState.SELECTION);
    }

    @Override
    public void onDone() {
        super.onDone();
        getAdapter().setCellViewState(CellViewState.SELECTION);
        getAdapter().notifyDataSetChanged();
    }
}
