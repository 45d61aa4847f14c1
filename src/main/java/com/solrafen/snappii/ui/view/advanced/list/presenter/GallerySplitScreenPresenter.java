package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.advanced.list.view.AdvancedControlView;

import java.util.List;

/**
 * Gallery beside its detail form: the first item is shown once the first page arrives
 */
public class GallerySplitScreenPresenter extends AdvancedListPresenterImpl {

    public GallerySplitScreenPresenter(AdvancedControl control, DatasourceItem parentDatasourceItem, DataSourceDataProvider dataProvider,
                                       DataLoader dataLoader, NewSnappiiRequestor requestor, DataSourceInteractor dataSourceInteractor,
                                       AdvancedControlView view) {
        super(control, parentDatasourceItem, dataProvider, dataLoader, requestor, dataSourceInteractor, view);
    }

    @Override
    public void onItemsLoaded(List items) {
        boolean firstPage = items != null && getDataProvider().getCount() == items.size();
        super.onItemsLoaded(items);
        if (getView() == null) {
            return;
        }
        if (getDataProvider().getCount() == 0) {
            getView().getDetailView().hideView();
        } else if (firstPage) {
            getView().getDetailView().showView();
            onItemLoad(getDataProvider().getItem(0));
        }
    }
}
