/*
 * Drives an advanced list control. The constructor resolves the data source from config and wires
 * the view, check manager and data provider, then sets up the adapter with edit permissions.
 * loadData and search build a query that load applies only when the DataLoader accepts it. Pages
 * then arrive through loadMore on an IO thread, are observed on the main thread, and further pages
 * are fetched when scrolling reaches the last row. Checked items feed share mode, which makes a
 * PDF to email or show, or has it sent. onDestroy cancels both subscription groups, empties the
 * provider and drops the view.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceInvalidateListener;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.advanced.list.view.AdvancedControlView;
import com.solrafen.snappii.ui.view.advanced.list.view.ListEditPermissions;
import com.solrafen.snappii.utils.ServerSearchConditions;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SValue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class AdvancedListPresenterImpl implements AdvancedListPresenter {

    /**
     * Holds page-load and detail-load subscriptions. unsubscribeLoading clears it whenever a new
     * query is applied and on destroy.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Holds share subscriptions apart from loading, so starting a new query does not cancel a
     * share in progress. It is cleared only in onDestroy.
     */
    protected final CompositeDisposable interactorDisposable = new CompositeDisposable();
    protected DataSourceInteractor dataSourceInteractor;

    protected AdvancedControlView view;
    private AdvancedControl control;
    private DataSource dataSource;
    private DataLoader dataLoader;

    private DatasourceItem parentDatasourceItem;

    private DataSourceDataProvider dataProvider;

    private CheckManager checkManager;
    private NewSnappiiRequestor requestor;

    public AdvancedListPresenterImpl(AdvancedControl control,
                                     DatasourceItem parentDatasourceItem,
                                     DataSourceDataProvider dataProvider,
                                     DataLoader dataLoader,
                                     NewSnappiiRequestor requestor,
                                     DataSourceInteractor dataSourceInteractor,
                                     AdvancedControlView view) {
        this.control = control;
        this.parentDatasourceItem = parentDatasourceItem;
        // Looked up once by the control's data source id. It can be null, which
        // onDataSourceInvalidated guards against.
        this.dataSource = SnappiiApplication.getConfig().getDataSourceById(control.getDataSourceId());
        this.view = view;
        this.dataSourceInteractor = dataSourceInteractor;

        this.dataProvider = dataProvider;

        this.dataLoader = dataLoader;
        this.requestor = requestor;

        // The presenter is set on the view first. The check manager, which subclasses may replace
        // via createCheckManager, is handed to the provider before initAdapter, so the adapter has
        // check state from its first bind.
        view.setPresenter(this);
        checkManager = createCheckManager();
        dataProvider.setCheckManager(checkManager);
        view.initAdapter(dataProvider, new ListEditPermissions(control.isUserHasUpdatePermission(), control.isUserHasDeletePermission(),
                control.isAllowChangeToOwner(), SnappiiApplication.getInstance().getUserInfo().getID()));
    }

    /**
     * Collects, as attachment ids, the string form of each non-empty value whose field in
     * dataSource has type "video" or "audio". Values whose key has no field are skipped. An item
     * with a video value "v1" and a text value yields ["v1"].
     */
    private List collectAttachesForEmail(Collection items, DataSource dataSource) {
        List<String> attaches = new ArrayList<>();
        for(DatasourceItem item : (Collection<DatasourceItem>)items) {
            for (Map.Entry<String, SValue> val : item.getValues().entrySet()) {
                DataField field = dataSource.getFieldById(val.getKey());
                if (field != null) {
                    if ((field.getFieldType().equals("video") || field.getFieldType().equals("audio"))
                            && StringUtils.isNotEmpty(val.getValue().toString())) {
                        String attachId = val.getValue().toString();
                        attaches.add(attachId);
                    }
                }
            }
        }
        return attaches;
    }

    /**
     * Keeps provider order; relies on the check manager created in the constructor.
     */
    private List getCheckedItems() {
        List checkedItems = new ArrayList();
        for (DatasourceItem item : (List<DatasourceItem>)dataProvider.getItems()) {
            if (checkManager.isItemChecked(item)) {
                checkedItems.add(item);
            }
        }
        return checkedItems;
    }

    /**
     * With no configured share options the only choice is "email". Otherwise the configured
     * options are copied in order, each cast to CharSequence.
     */
    private CharSequence[] getShareOptions() {
        if(control.getShareOptions().isEmpty()) {
            return new CharSequence[] {"email"};
        }

        int count = control.getShareOptions().size();

        CharSequence[] options = new CharSequence[count];
        for (int i = 0; i < count; i++) {
            options[i] = (CharSequence) control.getShareOptions().get(i);
        }
        return options;
    }

    /**
     * Compares the checked count with the provider count, so an empty list with zero checks also
     * counts as all checked.
     */
    private boolean isAllItemsChecked() {
        return checkManager != null && checkManager.getItemCheckedCount() == dataProvider.getCount();
    }

    /**
     * A missing check manager is treated as nothing checked.
     */
    private boolean isEmptyItemsChecked() {
        return checkManager == null || checkManager.getItemCheckedCount() <= 0;
    }

    private void onDataLoadingError(Throwable error) {
        Timber.e(error);
        view.showDataLoadingError(error);
    }

    private void unsubscribeLoading() {
        compositeDisposable.clear();
        Timber.v("Unsubscribed from loading subscription");
    }

    @Override
    public void addItem() {
        // The new empty item gets this control's data source id and parent item before the edit
        // view receives it.
        DatasourceItem item = DatasourceItem.createEmpty();
        item.setDataSourceId(control.getDataSourceId());
        item.setParentItem(parentDatasourceItem);

        view.getEditView().add(item, parentDatasourceItem);
    }

    /**
     * Position is not used here; subclasses overriding this hook receive it.
     */
    protected void checkItemInternal(DatasourceItem item, int position, boolean isChecked) {
        if (checkManager != null) {
            checkManager.setItemChecked(item, isChecked);
        }
    }

    @Override
    public void clearItems() {
        dataProvider.clear();
        view.dataInvalidated();
    }

    public void clearSelection() {
        if (checkManager != null) {
            checkManager.uncheckAllItems();
        }
    }

    protected CheckManager createCheckManager() {
        return new DatasourceMultipleItemCheckManager();
    }

    /**
     * Combines the control's data source, sort options and server search conditions (variables
     * replaced with a null argument) with the parent item. Selecting from cache is turned off.
     */
    protected SelectDataQuery createSelectQuery() {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(control.getDataSourceId());
        query.setSortOptions(control.getSortOptions());
        ServerSearchConditions searchConditions = control.getServerSearchOptions().replaceVariables(null);
        query.setRequestParams(searchConditions.requestParams);
        query.setWhereItems(searchConditions.whereItems);
        query.setParentDataSourceItem(parentDatasourceItem);
        query.setAllowSelectFromCache(false);

        return query;
    }

    @Override
    public void deleteItem(int position) {
        try {
            // Removal is optimistic: the row leaves the provider and the view before the
            // interactor runs, and a failed delete only shows a toast. Any exception, such as a
            // bad position, is logged and swallowed.
            DatasourceItem item = dataProvider.getItem(position);
            dataProvider.remove(item);
            view.onItemRemoved(position);
            dataSourceInteractor.removeItem(item).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                                // The view can already be null when the result arrives after
                                // onDestroy.
                                if (view != null && !result.isSuccess()) {
                                    view.showToast("Delete item failed");
                                }
                            },
                            error -> {
                                if (view != null) {
                                    view.showToast("Delete item failed");
                                }
                            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void editItem(int position) {
        DatasourceItem item = dataProvider.getItem(position);
        view.getEditView().edit(item, parentDatasourceItem);
    }

    @Override
    public void enableShareMode() {
        view.setToolbarMode(1);
        view.dataInvalidated();
    }

    protected CheckManager getCheckManager() {
        return checkManager;
    }

    protected AdvancedControl getControl() {
        return control;
    }

    public DataSourceDataProvider getDataProvider() {
        return dataProvider;
    }

    protected NewSnappiiRequestor getRequestor() {
        return requestor;
    }

    protected AdvancedControlView getView() {
        return view;
    }

    protected boolean hasMoreData() {
        return dataLoader.hasMoreData();
    }

    protected void load(SelectDataQuery query) {
        // When changeQuery returns false nothing is reset and no load starts. Otherwise pending
        // loads are cancelled, checks and rows are cleared, and the first page is requested with
        // the full-screen loading indicator.
        if (dataLoader.changeQuery(query)) {
            unsubscribeLoading();
            clearSelection();
            dataProvider.clear();
            view.showLoading();
            loadMore(new DisposableSingleObserver<List>() {
                @Override
                public void onSuccess(List o) {
                    view.hideLoading();
                    onItemsLoaded(o);
                }

                @Override
                public void onError(Throwable e) {
                    view.hideLoading();
                    onDataLoadingError(e);
                }
            });
        }
    }

    @Override
    public void loadData() {
        // After onDestroy the view is null, so late invalidation events stop here.
        if (view == null) {
            return;
        }

        // When the search filter is not ready, the list is emptied instead of queried.
        if (!control.getServerSearchOptions().isFilterReady(null)) {
            Timber.d("search filter is not ready");
            clearItems();
            return;
        }

        SelectDataQuery query = createSelectQuery();
        load(query);
    }

    protected void loadMore(DisposableSingleObserver observer) {
        // Runs on the IO scheduler and is observed on the main thread. The disposable is kept so
        // unsubscribeLoading can cancel the request.
        Disposable disposable = (Disposable) dataLoader.getSingleData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
        compositeDisposable.add(disposable);
    }

    @Override
    public final void onAttachedToWindow() {
    }

    @Override
    public void onCloseShare() {
        clearSelection();
        view.setToolbarMode(0);
        view.dataInvalidated();
    }

    @Override
    public void onDataSourceInvalidated(int dataSourceId, DataSourceInvalidateListener.Reason reason,  List pkList) {
        // Reloads only for this control's data source and skips RECORD_DELETED, since deleteItem
        // removes its row from the provider itself.
        if (dataSource != null && dataSource.getId() == dataSourceId && reason != DataSourceInvalidateListener.Reason.RECORD_DELETED) {
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        // Share jobs and loads are cancelled before the provider is emptied and the view reference
        // is dropped.
        interactorDisposable.clear();
        unsubscribeLoading();
        dataProvider.unregisterAll();
        dataProvider.clear();
        this.view = null;
    }

    @Override
    public final void onDetachedFromWindow() {
    }

    @Override
    public void onItemCheck(int position, boolean isChecked) {
        // Updates the check state, then redraws only that row.
        checkItemInternal(dataProvider.getItem(position), position, isChecked);
        view.itemChanged(position);
    }

    @Override
    public void onItemClick(int position) {
        DatasourceItem item = dataProvider.getItem(position);
        onItemLoad(item);
    }

    protected void onItemLoad(DatasourceItem newItem) {
        Timber.d("onItemLoaded");

        view.getDetailView().showLoading();
        // The detail view shows loading until the relationship fill finishes. show receives both
        // the filled item and the original. The disposable sits in compositeDisposable, so
        // applying a new query cancels a pending detail load.
        Disposable disposable = dataLoader.fillItemFromRelationship(newItem, dataSource).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(newItem1 -> {
                    Timber.d("onPostExecute");
                    view.getDetailView().hideLoading();
                    view.getDetailView().show(newItem1, newItem);
                }, error -> {
                    Timber.e(error);
                    view.getDetailView().hideLoading();
                });
        compositeDisposable.add(disposable);
    }

    public void onItemsLoaded(List items) {
        // With 40 rows in the provider and a 20-item page, rows 20 to 60 are reported as changed.
        // When the provider count equals the page size, as on a first page, or the page is null,
        // the whole list is invalidated instead.
        if (items != null && dataProvider.getCount() != items.size()) {
            view.itemRangeChanged(dataProvider.getCount() - items.size(), dataProvider.getCount() + items.size());
        } else {
            view.dataInvalidated();
        }

        view.onDataLoaded();
    }

    @Override
    public void onScrollChanged(int firstVisibleItem, int lastVisibleItem) {
        // Loads the next page only when the last visible row is the provider's last row and the
        // loader reports more data. With 20 rows, that needs lastVisibleItem 19.
        if (lastVisibleItem == dataProvider.getCount() - 1 && hasMoreData()) {
            view.showItemLoadingIndicator();
            loadMore(new DisposableSingleObserver<List>() {
                @Override
                public void onSuccess(List o) {
                    view.hideItemLoadingIndicator();
                    onItemsLoaded(o);
                }

                @Override
                public void onError(Throwable e) {
                    view.hideItemLoadingIndicator();
                    onDataLoadingError(e);
                }
            });
        }
    }

    @Override
    public void onShareClicked() {
        //method which is executed in "checkbox"-share mode
        if (isEmptyItemsChecked()) {
            // Checks run in order: nothing checked, then no connection, and only then are share
            // options offered.
            view.showToast(Utils.getLocalString("noneSelectedMessage", "None selected"));
        } else if (!Utils.isConnected()) {
            view.showMessage(Utils.getLocalString("noInternetConnection", "No internet connection"));
        } else {
            CharSequence[] items = getShareOptions();
            // A single share option skips the dialog and shares at once.
            if (items.length == 1) {
                share(items[0].toString());
            } else {
                view.showShareDialog(items);
            }
        }
    }

    @Override
    public void search(String query) {
        view.onSearchStarted();
        SelectDataQuery listQuery = createSelectQuery();
        // The control builds the simple-search query from the text and the base list query, and
        // load restarts the list only if the loader accepts it.
        SelectDataQuery q = control.getSimpleSearchQuery(query, listQuery);
        q.setParentDataSourceItem(parentDatasourceItem);
        load(q);
    }

    @Override
    public void selectAll(boolean isChecked) {
        // Checking puts every provider item into the check manager; unchecking clears all. The
        // whole list is redrawn either way.
        if (isChecked) {
            List items = dataProvider.getItems();
            checkManager.setCheckedItems(items);
        } else {
            clearSelection();
        }
        view.dataInvalidated();
    }

    @Override
    public void share(String shareMode) {
        // Checked items are captured before the view leaves share mode.
        Collection items = getCheckedItems();
        view.onCloseShare();

        ShareListItemsInteractorImpl interactor = new ShareListItemsInteractorImpl(control);
        getView().showLoading();

        // A non-zero email format uses sendPdf, which completes with no file and shows the success
        // message. Otherwise makePdf returns a file that is opened in an email client with media
        // attachments for mode "email", or shown for any other mode.
        if (control.getEmailFormat() != 0) {
            interactorDisposable.add(interactor.sendPdf(items, dataSource, requestor).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(() -> {
                        view.hideLoading();
                        view.showMessage(control.getEmailSuccessMessage());
                    },
                    err -> {
                        Timber.e(err);
                        view.hideLoading();
                        view.showError(err);
                    }));
        } else {
            interactorDisposable.add(interactor.makePdf(items, dataSource, requestor).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(file -> {
                        view.hideLoading();
                        if ("email".equals(shareMode)) {
                            List<String> attaches = collectAttachesForEmail(items, dataSource);
                            view.openEmailClient(file, attaches);
                        } else {
                            view.showPdf(file);
                        }
                    },
                    err -> {
                        Timber.e(err);
                        view.hideLoading();
                        view.showError(err);
                    }));
        }
    }

    @Override
    public void syncSelectAllButtonState() {
        // Mode 3 is set when every row is checked, 4 otherwise.
        int mode = isAllItemsChecked() ? 3 : 4;
        view.setToolbarMode(mode);
    }
}
