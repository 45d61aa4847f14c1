package com.solrafen.snappii.ui.view.advanced.list.view;

import com.solrafen.snappii.ui.view.advanced.list.presenter.AdvancedListPresenter;
import com.solrafen.snappii.ui.view.advanced.list.presenter.CheckableDataProvider;
import com.solrafen.snappii.values.SValue;

import java.io.File;
import java.util.List;

/**
 * What a list presenter asks of its view
 */
public interface AdvancedControlView {

    void dataInvalidated();

    String getControlId();

    DetailView getDetailView();

    ItemEditView getEditView();

    ToolbarViewWrapper getToolbar();

    SValue getValue();

    void hideItemLoadingIndicator();

    void hideLoading();

    void initAdapter(CheckableDataProvider dataProvider, CellViewAdapter.EditPermissions editPermissions);

    void itemChanged(int position);

    void itemRangeChanged(int positionStart, int itemCount);

    void onCloseShare();

    void onDataLoaded();

    void onItemRemoved(int position);

    void onSearchStarted();

    void openEmailClient(File reportFile, List<String> attachmentPaths);

    void setPresenter(AdvancedListPresenter presenter);

    void setToolbarMode(int mode);

    void setValue(SValue value);

    void showDataLoadingError(Throwable error);

    void showError(Throwable error);

    void showItemLoadingIndicator();

    void showLoading();

    void showMessage(String message);

    void showPdf(File pdf);

    void showShareDialog(CharSequence[] items);

    void showToast(String message);
}
