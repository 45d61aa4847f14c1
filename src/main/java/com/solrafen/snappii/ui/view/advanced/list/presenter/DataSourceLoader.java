package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.relationship.Relationship;
import com.solrafen.snappii.database.relationship.RelationshipUtils;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.values.SValue;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Map;

public class DataSourceLoader implements DataLoader {

    protected final DataSourceDataProvider dataProvider;
    protected final NewSnappiiRequestor requestor;
    protected final DataSourceDataPager dataPager;

    public DataSourceLoader(DataSourceDataProvider dataProvider, NewSnappiiRequestor requestor, DataSourceDataPager dataPager) {
        this.dataProvider = dataProvider;
        this.requestor = requestor;
        this.dataPager = dataPager;
    }

    // lists load their rows page by page
    @Override
    public boolean changeQuery(SelectDataQuery query) {
        if (query != null && query.getPageSize() == Integer.MAX_VALUE) {
            query.setPageSize(DataSourceDataPager.PAGE_SIZE);
        }
        return dataPager.changeQuery(query);
    }

    // the values of one-to-one child rows join the item's own
    @Override
    public Single<DatasourceItem> fillItemFromRelationship(DatasourceItem item, DataSource dataSource) {
        return Single.fromCallable(() -> {
            DatasourceItem filled = item;
            for (Relationship relationship : (List<Relationship>) RelationshipUtils.getChildRelationships(dataSource)) {
                if (relationship.getType() != Relationship.Type.ONE_TO_ONE) {
                    continue;
                }
                DataSourceSelectResult result = DataSourceUtils.getOneToOneDatasourceItemSync(
                        relationship.getChildDataSourceId(), item, requestor);
                if (result != null && result.isSuccess() && !result.getItems().isEmpty()) {
                    if (filled == item) {
                        filled = item.copy();
                    }
                    for (Map.Entry<String, SValue> entry : result.getItems().get(0).getValues().entrySet()) {
                        filled.getValues().putIfAbsent(entry.getKey(), entry.getValue());
                    }
                }
            }
            return filled;
        });
    }

    @Override
    public Single getSingleData() {
        return dataPager.nextPage()
                .map(this::prepareItems)
                .observeOn(AndroidSchedulers.mainThread())
                .map(items -> {
                    dataProvider.addAll(items);
                    return items;
                });
    }

    @Override
    public boolean hasMoreData() {
        return dataPager.hasMoreData();
    }

    /**
     * Runs on the loading thread before the page reaches the data provider
     */
    protected List<DatasourceItem> prepareItems(List<DatasourceItem> items) {
        return items;
    }
}
