/*
 * Contract between the advanced list view and its presenter: window lifecycle, item add, edit,
 * delete, click and check, paging on scroll, search, select-all and share mode. It also carries
 * data-source invalidation events with their reason and affected primary keys.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.DataSourceInvalidateListener;

import java.util.List;

public interface AdvancedListPresenter {

    void onAttachedToWindow();

    void onDetachedFromWindow();

    void addItem();

    void clearItems();

    void deleteItem(int position);

    void editItem(int position);

    void onItemClick(int position);

    void onItemCheck(int position, boolean isChecked);

    void onScrollChanged(int firstVisibleItem, int lastVisibleItem);

    void enableShareMode();

    void onShareClicked();

    void loadData();

    void share(String mode);

    void selectAll(boolean isChecked);

    void syncSelectAllButtonState();

    void onCloseShare();

    void search(String query);

    void onDataSourceInvalidated(int dataSourceId,  DataSourceInvalidateListener.Reason reason, List pkList);

    void onDestroy();


}
