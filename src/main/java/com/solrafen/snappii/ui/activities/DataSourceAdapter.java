/*
 * Loads the rows for one SelectDataQuery in the background and keeps them for a list screen.
 * doQuery copies the query and starts the loading chain. The chain records the server's total
 * count, drops null and deleted items, and delivers the rest on the main thread. A single optional
 * Listener is told when loading starts, succeeds or fails. clear() disposes any running load, so a
 * new query replaces the old one.
 */
package com.solrafen.snappii.ui.activities;

import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceInteractor;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DataSourceAdapter {

    private SelectDataQuery query;
    private DataSourceInteractor interactor;
    /**
     * Total count reported by the data source. It starts at -1 and is reset to 0 by clear(). It
     * can be larger than getCurrentCount(), because deleted and null items are filtered out.
     */
    private int totalCount = -1;
    private List availableItems;
    private final CompositeDisposable compositeSubscription;
    private DataSourceAdapter.Listener listener;
    private boolean isLoading = false;

    public DataSourceAdapter(SelectDataQuery query) {
        this.interactor = new DataSourceInteractor();
        this.compositeSubscription = new CompositeDisposable();
        this.query = query;
        this.availableItems = new ArrayList<>();
    }

    private void loadData(SelectDataQuery query) {
        // Clearing disposes the previous subscription, so a slower earlier load cannot overwrite
        // these results.
        clear();
        isLoading = true;
        onDataLoadingStarted();

        // The total is recorded before filtering. For example, a result with total 10 and 2
        // deleted items gives totalCount 10 and a list of 8.
        final Disposable result = interactor.load(query)
                .doOnSuccess(res -> totalCount = res.getTotal()).subscribeOn(Schedulers.io())
                .flatMap(result1 -> Single.just(result1.getItems())).subscribeOn(Schedulers.io())
                .flatMap(items -> Observable.fromIterable(items).filter(item -> item != null && !item.isSnappiiIsDeleted()).toList()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                            // The delivered list replaces availableItems instead of being
                            // appended, so each query starts from scratch.
                            isLoading = false;
                            availableItems = items;
                            onDataLoaded(items);
                        },
                        error -> {
                            isLoading = false;
                            Timber.e(error);
                            onDataLoadingError(error);
                        });

        compositeSubscription.add(result);
    }

    private void onDataLoaded(List items) {
        if (listener != null) {
            listener.onDataLoaded(this, items);
        }
    }

    private void onDataLoadingError(Throwable error) {
        if (listener != null) {
            listener.onDataLoadingError((Exception) error);
        }
    }

    private void onDataLoadingStarted() {
        if (listener != null) {
            listener.onDataLoadingStarted(this);
        }
    }

    public void clear() {
        if (availableItems != null) {
            availableItems.clear();
        }
        totalCount = 0;
        // clear() leaves the container usable, unlike dispose(), so later loads can still add
        // their subscriptions.
        compositeSubscription.clear();
    }

    public void doQuery() {
        if (query != null) {
            // Loading works on a copy, so the stored query returned by getQuery stays unchanged.
            loadData(new SelectDataQuery(query));
        }
    }

    public int getCurrentCount() {
        return availableItems.size();
    }

    public DatasourceItem getItem(int position) {
        // position indexes the filtered list, from 0 to getCurrentCount() - 1.
        return (DatasourceItem) availableItems.get(position);
    }

    public SelectDataQuery getQuery() {
        return query;
    }

    public void remove(DatasourceItem item) {
        availableItems.remove(item);
        // Keeps the total in step with a local removal without reloading.
        totalCount--;
    }

    public void setListener(DataSourceAdapter.Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onDataLoaded(DataSourceAdapter adapter, List list);

        void onDataLoadingError(Exception exception);

        void onDataLoadingStarted(DataSourceAdapter adapter);
    }
}
