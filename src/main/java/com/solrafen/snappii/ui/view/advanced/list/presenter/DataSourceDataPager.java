package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pages through the rows of a select query
 */
public class DataSourceDataPager {

    public static final int PAGE_SIZE = 25;

    private final DataSourceInteractor interactor;
    private SelectDataQuery query;
    private int loadedCount;
    private int loadedPages;
    private boolean hasMore;
    private volatile boolean loading;

    public DataSourceDataPager(DataSourceInteractor interactor) {
        this.interactor = interactor;
    }

    public boolean changeQuery(SelectDataQuery query) {
        if (query == null) {
            return false;
        }
        synchronized (this) {
            this.query = query;
            loadedCount = 0;
            loadedPages = 0;
            hasMore = true;
        }
        return true;
    }

    /**
     * The query of one page; start is the page's index
     */
    protected SelectDataQuery createPageQuery(SelectDataQuery query, int start) {
        SelectDataQuery pageQuery = new SelectDataQuery(query);
        pageQuery.setStart(start);
        if (pageQuery.getPageSize() <= 0) {
            pageQuery.setPageSize(PAGE_SIZE);
        }
        return pageQuery;
    }

    public SelectDataQuery getQuery() {
        return query;
    }

    public boolean isLoading() {
        return loading;
    }

    public synchronized boolean hasMoreData() {
        return query != null && hasMore;
    }

    public Single<List<DatasourceItem>> nextPage() {
        return Single.defer(() -> {
            final SelectDataQuery current;
            final SelectDataQuery pageQuery;
            synchronized (this) {
                if (!hasMoreData()) {
                    return Single.just(Collections.<DatasourceItem>emptyList());
                }
                current = query;
                pageQuery = createPageQuery(query, loadedPages);
            }
            return interactor.load(pageQuery).doOnSubscribe(d -> loading = true).doFinally(() -> loading = false).map(result -> {
                List<DatasourceItem> items = result.getItems();
                synchronized (this) {
                    if (current == query) {
                        loadedCount += items.size();
                        loadedPages++;
                        hasMore = items.size() >= pageQuery.getPageSize()
                                && (result.getTotal() <= 0 || result.getTotal() > loadedCount);
                    }
                }
                List<DatasourceItem> shown = new ArrayList<>();
                for (DatasourceItem item : items) {
                    if (item != null && !item.isSnappiiIsDeleted()) {
                        shown.add(item);
                    }
                }
                return shown;
            });
        });
    }
}
