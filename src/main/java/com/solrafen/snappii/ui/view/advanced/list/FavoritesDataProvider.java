/*
 * Extends the data-source list provider for favorites so that favorites items in REFERENCE mode
 * can be resolved to the source items they point to. setReferencedItems fills a map keyed by
 * "dataSourceId_primaryKey". For a favorites item the key is built from its parent data source id
 * and parent primary key. For a source item it comes from the item's own id and key, so the two
 * sides meet on the same string. The clear and remove overrides keep the map in step with the
 * list. getReferencedItem by position returns the mapped source item in REFERENCE mode and the
 * favorites item itself otherwise.
 */
package com.solrafen.snappii.ui.view.advanced.list;

import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceDataProvider;
import com.solrafen.snappii.utils.FavoritesUtils;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class FavoritesDataProvider extends DataSourceDataProvider {

    /**
     * Raw map from key strings to source items, hence the casts on read. Putting a key that is
     * already present replaces the earlier item.
     */
    private final HashMap referencedItemsMap = new HashMap();

    public FavoritesDataProvider() {
    }

    private void clearReferencedItemsMap() {
        referencedItemsMap.clear();
    }

    /**
     * Key from the favorites item's parent: data source id 12 with parent key "abc" gives
     * "12_abc". It must keep the same format as getMapKeyFromReferencedItem or lookups miss.
     */
    private String getMapKeyFromFavoritesItem(DatasourceItem item) {
        int dataSourceId = FavoritesUtils.getParentDataSourceId(item);
        String primaryKey = FavoritesUtils.getParentPk(item);
        return String.valueOf(dataSourceId) + "_" + primaryKey;
    }

    private String getMapKeyFromReferencedItem(DatasourceItem item) {
        int dataSourceId = item.getDataSourceId();
        String primaryKey = item.getPrimaryKey();
        return String.valueOf(dataSourceId) + "_" + primaryKey;
    }

    /**
     * Only REFERENCE-mode favorites have an entry to drop; other modes leave the map untouched.
     */
    private void removeReferencedItemsMap(DatasourceItem favoritesItem) {
        if (FavoritesUtils.getItemMode(favoritesItem) == FavoritesUtils.FavoritesMode.REFERENCE) {
            String key = getMapKeyFromFavoritesItem(favoritesItem);
            referencedItemsMap.remove(key);
        }
    }

    @Override
    protected void clear() {
        // The base list is cleared first, then the map, so no referenced item outlives the list it
        // belongs to.
        super.clear();
        clearReferencedItemsMap();
    }

    /**
     * Returns referenced item for favorites item. Favorites list items mapped to source items
     * (for favorites items attached mode)
     * @param position - position of favorites item
     * @return favorites item or mapped source item for attached mode
     */
    public DatasourceItem getReferencedItem(int position) {
        // In REFERENCE mode the looked-up item, which may be the favorites item itself if nothing
        // is mapped, is combined with the favorites item by FavoritesUtils.getMappedItem.
        DatasourceItem favoritesItem = getItem(position);
        if (FavoritesUtils.getItemMode(favoritesItem) == FavoritesUtils.FavoritesMode.REFERENCE) {
            DatasourceItem referencedDataSourceItem = getReferencedItem(favoritesItem);
            return FavoritesUtils.getMappedItem(favoritesItem, referencedDataSourceItem);
        }
        return favoritesItem;
    }

    /**
     * Returns the favorites item itself when no source item is mapped for its key.
     */
    public DatasourceItem getReferencedItem(DatasourceItem favoritesItem) {
        String key = getMapKeyFromFavoritesItem(favoritesItem);
        return referencedItemsMap.containsKey(key) ? (DatasourceItem)referencedItemsMap.get(key) : favoritesItem;
    }

    /**
     * True only when setReferencedItems has supplied a source item for this favorite's parent key,
     * whatever the favorite's mode.
     */
    public boolean isContainsItem(DatasourceItem favoritesItem) {
        String key = getMapKeyFromFavoritesItem(favoritesItem);
        return referencedItemsMap.containsKey(key);
    }

    @Override
    protected void remove(DatasourceItem item) {
        super.remove(item);
        removeReferencedItemsMap(item);
    }

    /**
     * Adds or replaces entries without clearing old ones, so keys not in the new list stay until
     * clear or remove drops them.
     */
    public void setReferencedItems(List referencedItems) {
        for (DatasourceItem item : (List<DatasourceItem>)referencedItems) {
            String key = getMapKeyFromReferencedItem(item);
            referencedItemsMap.put(key, item);
        }
    }
}
