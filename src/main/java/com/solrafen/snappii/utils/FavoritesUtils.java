/*
 * Builds and runs data-source queries that link favorites rows to the records they point at. Each
 * favorites row stores its target's data source id, primary key, mode, field mapping and detail
 * element. To load the targets, favorites are grouped by target data source and one select is
 * built per group: either packed into a single request consumed through RxJava, or run one by one
 * synchronously. Other helpers remove or fetch a user's favorites for one record, merge a target's
 * values into a copy of a favorites row, and convert the mode and detail-view texts to enums.
 */
package com.solrafen.snappii.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceOperationResult;
import com.solrafen.snappii.database.query.DataSourcePackedRequestResult;
import com.solrafen.snappii.database.query.DataSourceRemoveResult;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.PackedDataQuery;
import com.solrafen.snappii.database.query.RemoveDataQuery;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.interfaces.AsyncHandler;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public abstract class FavoritesUtils {

    /**
     * The packed request goes out once on subscription, and its sub-results are flattened into one
     * list of target records. A select that fails or returns no rows adds nothing rather than
     * failing the stream. Only a null or failed packed result turns into an error. No scheduler is
     * set here, so the request runs on the subscribing thread.
     */
    public static Flowable loadFlowableReferencedItems(Collection<DatasourceItem> items) {
        return executeQuery(createSelectReferencedItemsQuery(items))
                .flatMap(dataSourceOperationResult -> {
                    DataSourcePackedRequestResult result = (DataSourcePackedRequestResult) dataSourceOperationResult;
                    if (result != null && result.isSuccess()) {
                        return Flowable.just(result.getResultsMap().values());
                    } else {
                        // The error has no message, so subscribers can only tell that the whole
                        // packed request failed.
                        return Flowable.error(new Exception());
                    }
                })
                .flatMap(dataSourceOperationResults -> {
                    List<DatasourceItem> itemList = new ArrayList<>();
                    // The cast expects each sub-result to be a select result; the packed query
                    // built below holds only select queries.
                    for (DataSourceOperationResult operationResult : (Collection<DataSourceOperationResult>) dataSourceOperationResults) {
                        DataSourceSelectResult selectResult = (DataSourceSelectResult) operationResult;
                        if (selectResult.isSuccess() && selectResult.getTotal() > 0) {
                            itemList.addAll(selectResult.getItems());
                        }
                    }
                    return Flowable.just(itemList);
                });
    }

    /**
     * The synchronous remove runs inside the emitter when subscribed, and its result becomes one
     * Boolean success flag. If the favorites data source id is not configured, the stream
     * completes without emitting anything, so subscribers see an empty stream rather than false.
     * Unlike requestFromFavorites, no favoritesMode condition is added, so rows of any mode for
     * this user and record match.
     */
    public static Flowable removeFromFavoritesByParent(final DatasourceItem parentItem, final int currentUserId, final int favoritesDataSourceId) {
        return Flowable.create(emitter -> {
            String parentPk = parentItem.getPrimaryKey();
            int parentDataSourceId = parentItem.getDataSourceId();

            DataSource ds = SnappiiApplication.getConfig().getDataSourceById(favoritesDataSourceId);
            if (ds != null) {
                DataField parentDsIdField = ds.getFieldById("parentDataSourceId");
                DataField referencePk = ds.getFieldById("referencePrimaryKey");

                SelectDataQuery selectDataQuery = new SelectDataQuery();
                selectDataQuery.setDataSourceId(favoritesDataSourceId);

                List<WhereItem> whereItems = new ArrayList<>();
                // The user id and parent data source id are compared as decimal strings, and the
                // three conditions are joined with AND.
                whereItems.add(new WhereItem(ds.getFieldById("snappii_userid"), AdvancedSearchCondition.EQUALS, String.valueOf(currentUserId), "AND"));
                whereItems.add(new WhereItem(referencePk, AdvancedSearchCondition.EQUALS, parentPk, "AND"));
                whereItems.add(new WhereItem(parentDsIdField, AdvancedSearchCondition.EQUALS, String.valueOf(parentDataSourceId), "AND"));
                selectDataQuery.setWhereItems(whereItems);

                RemoveDataQuery removeDataQuery = new RemoveDataQuery(selectDataQuery);
                DataSourceRemoveResult result = DataSourceManager.getInstance().removeSync(removeDataQuery);
                emitter.onNext(result);
            }
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .concatMap(o -> Flowable.just(((DataSourceRemoveResult) o).isSuccess()));
    }

    /**
     * The result is delivered asynchronously through the handler, and an invalid parent item
     * throws before any query is built. favoritesDataSourceId must name a configured data source,
     * because the looked-up data source is dereferenced without a check.
     */
    public static void requestFromFavorites(final DatasourceItem parentItem, final int currentUserId, final int favoritesDataSourceId, AsyncHandler handler) throws Exception {
        DataSource favoritesDatasource = SnappiiApplication.getConfig().getDataSourceById(favoritesDataSourceId);

        if (!DatasourceItem.isItemValid(parentItem)) {
            throw new Exception("DatasourceItem is not valid");
        }

        int parentDataSourceId = parentItem.getDataSourceId();
        String parentPk = parentItem.getPrimaryKey();

        SelectDataQuery selectDataQuery = new SelectDataQuery();
        selectDataQuery.setDataSourceId(favoritesDataSourceId);

        List<WhereItem> whereItems = new ArrayList<>();
        whereItems.add(new WhereItem(favoritesDatasource.getFieldById("snappii_userid"), AdvancedSearchCondition.EQUALS, String.valueOf(currentUserId), "AND"));
        // Restricts the match to reference-mode rows by comparing against
        // FavoritesMode.toString(), that is the text "Reference".
        whereItems.add(new WhereItem(favoritesDatasource.getFieldById("favoritesMode"), AdvancedSearchCondition.EQUALS, FavoritesUtils.FavoritesMode.REFERENCE.toString(), "AND"));
        whereItems.add(new WhereItem(favoritesDatasource.getFieldById("parentDataSourceId"), AdvancedSearchCondition.EQUALS, String.valueOf(parentDataSourceId), "AND"));
        whereItems.add(new WhereItem(favoritesDatasource.getFieldById("referencePrimaryKey"), AdvancedSearchCondition.EQUALS, parentPk, "AND"));

        selectDataQuery.setWhereItems(whereItems);
        // A page size of Integer.MAX_VALUE asks for every matching row in one page.
        selectDataQuery.setPageSize(Integer.MAX_VALUE);
        DataSourceManager.getInstance().select(selectDataQuery, handler);
    }

    /**
     * Synchronous counterpart of the packed path, using the same grouping and filters but running
     * one selectSync per target data source. For example, favorites with parentDataSourceId 5, 5
     * and 7 give two selects: one on source 5 with two primary-key conditions and one on source 7
     * with one. A failing select is logged and skipped, so the list may be partial. Its order
     * follows HashMap key iteration, not input order.
     */
    public static List loadReferencedItems(Collection<DatasourceItem> items) {
        final Map<Integer, List<DatasourceItem>> referencedItemsMap = new HashMap<>();
        for (final DatasourceItem item : items) {
            // A missing or non-numeric parentDataSourceId throws here, outside any try, which
            // aborts the whole call.
            final int parentDataSourceId = getParentDataSourceId(item);
            if (!referencedItemsMap.containsKey(parentDataSourceId)) {
                referencedItemsMap.put(parentDataSourceId, new ArrayList<>());
            }

            referencedItemsMap.get(parentDataSourceId).add(item);
        }

        final List<DatasourceItem> referencedItems = new ArrayList<>();
        for (int dataSourceId : referencedItemsMap.keySet()) {
            final List<DatasourceItem> referencedDsItems = referencedItemsMap.get(dataSourceId);
            final List<WhereItem> whereItems = new ArrayList<>();
            // Every grouped id must name a configured data source; the lookup result is used
            // directly.
            DataSource ds = SnappiiApplication.getConfig().getDataSourceById(dataSourceId);
            final DataField primaryKeyDataField = ds.getPrimaryKeyField();
            DataField deleteFlagField = ds.getFieldById("snappii_is_deleted");
            // The bracket items enclose the primary-key equalities tagged OR, giving a group like
            // (pk = a OR pk = b), which is followed by the AND'ed deleted-flag condition.
            whereItems.add(new WhereItem(null, AdvancedSearchCondition.LEFT_BRACKET, "", "AND"));
            for (final DatasourceItem refDsItem : referencedDsItems) {
                final String pk = getParentPk(refDsItem);
                whereItems.add(new WhereItem(primaryKeyDataField, AdvancedSearchCondition.EQUALS, pk, "OR"));
            }
            whereItems.add(new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", "AND"));
            // Leaves out referenced rows whose snappii_is_deleted value is the text
            // "False"-unequal, keeping only rows not flagged as deleted.
            whereItems.add(new WhereItem(deleteFlagField, AdvancedSearchCondition.EQUALS, "False", "AND"));

            final SelectDataQuery selectDataQuery = new SelectDataQuery();
            selectDataQuery.setWhereItems(whereItems);
            selectDataQuery.setDataSourceId(dataSourceId);
            // Only the query is guarded, so one data source's failure is logged with Timber and
            // the loop moves on to the next group.
            try {
                final DataSourceSelectResult selectResult = DataSourceManager.getInstance().selectSync(selectDataQuery);
                if (selectResult.isSuccess() && selectResult.getTotal() > 0) {
                    referencedItems.addAll(selectResult.getItems());
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        return referencedItems;
    }

    /**
     * Builds the same grouped filters as loadReferencedItems but collects them into one
     * PackedDataQuery instead of running them; the two paths return the same records only while
     * their filters stay identical.
     */
    private static PackedDataQuery createSelectReferencedItemsQuery(Collection<DatasourceItem> items) {
        final Map<Integer, List<DatasourceItem>> referencedItemsMap = new HashMap<>();
        for (final DatasourceItem item : items) {
            final int parentDataSourceId = getParentDataSourceId(item);
            if (!referencedItemsMap.containsKey(parentDataSourceId)) {
                referencedItemsMap.put(parentDataSourceId, new ArrayList<>());
            }

            referencedItemsMap.get(parentDataSourceId).add(item);
        }

        PackedDataQuery packedDataQuery = new PackedDataQuery();
        for (int dataSourceId : referencedItemsMap.keySet()) {
            final List<DatasourceItem> referencedDsItems = referencedItemsMap.get(dataSourceId);
            final List<WhereItem> whereItems = new ArrayList<>();
            DataSource ds = SnappiiApplication.getConfig().getDataSourceById(dataSourceId);
            final DataField primaryKeyDataField = ds.getPrimaryKeyField();
            DataField deleteFlagField = ds.getFieldById("snappii_is_deleted");
            whereItems.add(new WhereItem(null, AdvancedSearchCondition.LEFT_BRACKET, "", "AND"));
            for (final DatasourceItem refDsItem : referencedDsItems) {
                final String pk = getParentPk(refDsItem);
                whereItems.add(new WhereItem(primaryKeyDataField, AdvancedSearchCondition.EQUALS, pk, "OR"));
            }
            whereItems.add(new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", "AND"));
            whereItems.add(new WhereItem(deleteFlagField, AdvancedSearchCondition.EQUALS, "False", "AND"));

            final SelectDataQuery selectDataQuery = new SelectDataQuery();
            selectDataQuery.setWhereItems(whereItems);
            selectDataQuery.setDataSourceId(dataSourceId);
            packedDataQuery.addQuery(selectDataQuery);
        }

        return packedDataQuery;
    }

    /**
     * Deferred: packedRequest runs synchronously when subscribed, then emits its single result and
     * completes. An exception thrown inside create is passed to subscribers as onError.
     */
    private static Flowable executeQuery(PackedDataQuery packedDataQuery) {
        return Flowable.create(e -> {
            DataSourcePackedRequestResult result =
                    DataSourceManager.getInstance().packedRequest(packedDataQuery);
            e.onNext(result);
            e.onComplete();
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * The top level must be a JSON object, or the cast throws ClassCastException. Each value is
     * read with getAsString, so a nested object or JSON null throws. For example
     * {"title":"name","price":""} gives title→name and price→"".
     */
    public static Map parseMapping(String jsonMapping) {
        Map map = new HashMap();
        JsonParser parser = new JsonParser();
        JsonObject obj = (JsonObject) parser.parse(jsonMapping);
        for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
            map.put(entry.getKey(), entry.getValue().getAsString());
        }
        return map;
    }

    public static int getParentDataSourceId(DatasourceItem item) {
        // Reads the raw text; an absent key gives parseInt(null), which throws
        // NumberFormatException.
        return Integer.parseInt(item.getRawValues().get("parentDataSourceId"));
    }

    public static String getParentPk(DatasourceItem item) {
        return item.getRawValues().get("referencePrimaryKey");
    }

    /**
     * Returns null when the row has no favoritesMode value. Otherwise it reads the typed value's
     * text, so any text other than exactly "Reference" yields COPY.
     */
    public static FavoritesMode getItemMode(DatasourceItem item) {
        if (!item.getValues().containsKey("favoritesMode")) {
            return null;
        }
        return FavoritesMode.fromString(item.getValues().get("favoritesMode").getTextValue());
    }

    /**
     * Copies the favorites row and fills each target field named in its referenceMapping JSON with
     * the raw value of the mapped source field on the reference record. Conversion is done by
     * fillDataSourceItem against the favorites data source. For example, a mapping of
     * {"title":"name"} writes the reference's "name" value into the copy's "title".
     */
    public static DatasourceItem getMappedItem(DatasourceItem favoritesItem, DatasourceItem referenceItem) {
        String referenceMapping = favoritesItem.getRawValues().get("referenceMapping");
        Map mapping = FavoritesUtils.parseMapping(referenceMapping);
        DataSource ds = SnappiiApplication.getConfig().getDataSourceById(favoritesItem.getDataSourceId());
        final DatasourceItem datasourceItem = favoritesItem.copy();
        for (Map.Entry<String, String> entry : ((Map<String, String>) mapping).entrySet()) {
            String targetFieldName = entry.getKey();
            String sourceFieldName = entry.getValue();
            // An empty source name leaves the target field as it was copied from the favorites
            // row.
            if (org.apache.commons.lang3.StringUtils.isEmpty(sourceFieldName)) {
                continue;
            }
            // A source field the reference record lacks yields null, which is still passed on to
            // fillDataSourceItem.
            String rawValue = referenceItem.getRawValues().get(sourceFieldName);
            DataSourceUtils.fillDataSourceItem(ds, datasourceItem, targetFieldName, rawValue);
        }
        return datasourceItem;
    }

    /**
     * An unknown data source id gives false instead of throwing.
     */
    public static boolean isFavoritesControl(final AdvancedControl control) {
        final DataSource dataSource = SnappiiApplication.getConfig().getDataSourceById(control.getDataSourceId());
        if (dataSource == null) {
            return false;
        }
        return dataSource.getType() == DataSource.Type.FAVORITES;
    }

    /**
     * There are three outcomes. It returns null for non-reference or mode-less rows and when
     * referenceElementId is empty, "" when the id names no control, and otherwise that control's
     * detail view control id. The control lookup result is cast to AdvancedControl, so an id
     * naming another control type throws ClassCastException.
     */
    public static String getDetailViewId(DatasourceItem datasourceItem) {
        if (getItemMode(datasourceItem) != FavoritesMode.REFERENCE) {
            return null;
        }
        String detailViewId = null;
        String referenceElementId = datasourceItem.getRawValues().get("referenceElementId");
        if (!org.apache.commons.lang3.StringUtils.isEmpty(referenceElementId)) {
            final AdvancedControl favouritesDetailViewControl = (AdvancedControl) SnappiiApplication.getConfig().getControlById(referenceElementId);
            detailViewId = (favouritesDetailViewControl == null ? "" : favouritesDetailViewControl.getDetailViewControlId());
        }

        return detailViewId;
    }

    /**
     * toString gives the stored texts "Reference" and "Copy". fromString maps only the exact text
     * "Reference" back to REFERENCE and any other text, including null, to COPY.
     */
    public enum FavoritesMode {

        REFERENCE,
        COPY;

        @Override
        public String toString() {
            return this.equals(REFERENCE) ? "Reference" : "Copy";
        }

        public static FavoritesMode fromString(String text) {
            if ("Reference".equals(text)) {
                return FavoritesMode.REFERENCE;
            }
            return FavoritesMode.COPY;
        }
    }

    public enum DetailViewType {

        CUSTOM,
        PARENT;

        /**
         * Only the exact text "Custom" selects CUSTOM; anything else, null included, falls back to
         * PARENT.
         */
        public static DetailViewType fromString(String text) {
            if ("Custom".equals(text)) {
                return DetailViewType.CUSTOM;
            }
            return DetailViewType.PARENT;
        }
    }
}
