package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.advanced.list.FavoritesDataProvider;
import com.solrafen.snappii.utils.FavoritesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads favorites and the source rows that favorites in reference mode point at
 */
public class FavoritesLoader extends DataSourceLoader {

    public FavoritesLoader(FavoritesDataProvider dataProvider, NewSnappiiRequestor requestor, DataSourceDataPager dataPager) {
        super(dataProvider, requestor, dataPager);
    }

    @Override
    protected List<DatasourceItem> prepareItems(List<DatasourceItem> items) {
        List<DatasourceItem> references = new ArrayList<>();
        for (DatasourceItem item : items) {
            if (FavoritesUtils.getItemMode(item) == FavoritesUtils.FavoritesMode.REFERENCE) {
                references.add(item);
            }
        }
        List referenced = FavoritesUtils.loadReferencedItems(references);
        ((FavoritesDataProvider) dataProvider).setReferencedItems(referenced);
        return items;
    }
}
