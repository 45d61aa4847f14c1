package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.DataSourceInvalidateListener;
import com.solrafen.snappii.ui.view.advanced.list.FavoritesDataProvider;

import java.util.List;

/**
 * A list over the favorites data source: items in reference mode open the row they point at
 */
public class FavoritesPresenterWrapper implements AdvancedListPresenter {

    private final AdvancedListPresenterImpl presenter;

    public FavoritesPresenterWrapper(AdvancedListPresenterImpl presenter) {
        this.presenter = presenter;
        presenter.getView().setPresenter(this);
    }

    @Override
    public void addItem() {
        presenter.addItem();
    }

    @Override
    public void clearItems() {
        presenter.clearItems();
    }

    @Override
    public void deleteItem(int position) {
        presenter.deleteItem(position);
    }

    @Override
    public void editItem(int position) {
        presenter.editItem(position);
    }

    @Override
    public void enableShareMode() {
        presenter.enableShareMode();
    }

    @Override
    public void loadData() {
        presenter.loadData();
    }

    @Override
    public void onAttachedToWindow() {
        presenter.onAttachedToWindow();
    }

    @Override
    public void onCloseShare() {
        presenter.onCloseShare();
    }

    @Override
    public void onDataSourceInvalidated(int dataSourceId, DataSourceInvalidateListener.Reason reason, List pkList) {
        presenter.onDataSourceInvalidated(dataSourceId, reason, pkList);
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        presenter.onDetachedFromWindow();
    }

    @Override
    public void onItemCheck(int position, boolean isChecked) {
        presenter.onItemCheck(position, isChecked);
    }

    @Override
    public void onItemClick(int position) {
        FavoritesDataProvider dataProvider = (FavoritesDataProvider) presenter.getDataProvider();
        presenter.onItemLoad(dataProvider.getReferencedItem(position));
    }

    @Override
    public void onScrollChanged(int firstVisibleItem, int lastVisibleItem) {
        presenter.onScrollChanged(firstVisibleItem, lastVisibleItem);
    }

    @Override
    public void onShareClicked() {
        presenter.onShareClicked();
    }

    @Override
    public void search(String query) {
        presenter.search(query);
    }

    @Override
    public void selectAll(boolean isChecked) {
        presenter.selectAll(isChecked);
    }

    @Override
    public void share(String mode) {
        presenter.share(mode);
    }

    @Override
    public void syncSelectAllButtonState() {
        presenter.syncSelectAllButtonState();
    }
}
