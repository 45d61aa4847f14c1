package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.advanced.list.view.AdvancedControlView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

/**
 * The reports saved from form submissions: a tapped report opens its file
 */
public class FormReportListPresenter extends AdvancedListPresenterImpl {

    private final FormReportListInteractorImpl reportInteractor;

    public FormReportListPresenter(AdvancedControl control, DatasourceItem parentDatasourceItem, DataSourceDataProvider dataProvider,
                                   DataLoader dataLoader, NewSnappiiRequestor requestor, FormReportListInteractorImpl reportInteractor,
                                   DataSourceInteractor dataSourceInteractor, AdvancedControlView view) {
        super(control, parentDatasourceItem, dataProvider, dataLoader, requestor, dataSourceInteractor, view);
        this.reportInteractor = reportInteractor;
    }

    @Override
    public void onItemClick(int position) {
        DatasourceItem item = getDataProvider().getItem(position);
        getView().showLoading();
        interactorDisposable.add(reportInteractor.getReportFile(item, getRequestor())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    if (view != null) {
                        view.hideLoading();
                        view.showPdf(file);
                    }
                }, error -> {
                    Timber.e(error);
                    if (view != null) {
                        view.hideLoading();
                        view.showError(error);
                    }
                }));
    }
}
