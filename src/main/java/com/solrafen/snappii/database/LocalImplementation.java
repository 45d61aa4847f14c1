/*
 * Serves add, update, remove and select requests for data sources from the local store held by the
 * helper, turning SQL failures into IOException. A select loads every record of a data source,
 * stamps the primary key and a deleted flag into each data map, then narrows the collection in a
 * fixed order: parent relationship filter, where-clause filter, sort, group-by aggregation, single
 * aggregate, and finally a page window converted to items. Updates and removals driven by a query
 * first run such a select to gather the matching primary keys, then act on each key. The helper
 * must be set through its setter before any data call, and writes are stamped with the current
 * user's id from the application. Remote results can be mirrored into the store through the
 * shadow-copy method in one helper batch.
 */
package com.solrafen.snappii.database;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.orm.DataSourceHelperImpl;
import com.solrafen.snappii.database.orm.DataSourceRecord;
import com.solrafen.snappii.database.orm.LocalDataSourceRecord;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.DataQueryBase;
import com.solrafen.snappii.database.query.DataSourceAddResult;
import com.solrafen.snappii.database.query.DataSourceOperationResult;
import com.solrafen.snappii.database.query.DataSourcePackedRequestResult;
import com.solrafen.snappii.database.query.DataSourceRemoveResult;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.DataSourceUpdateResult;
import com.solrafen.snappii.database.query.GroupByClause;
import com.solrafen.snappii.database.query.RemoveDataQuery;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.database.relationship.Relationship;
import com.solrafen.snappii.database.relationship.RelationshipUtils;
import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.Aggregates;
import com.solrafen.snappii.utils.DataSourceEnums.AggregateFunctionType;
import com.solrafen.snappii.utils.FavoritesUtils;
import com.solrafen.snappii.values.SValue;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

import lombok.SneakyThrows;
import timber.log.Timber;

class LocalImplementation implements Implementation
{
	/**
	 * Backs every read and write below; it stays null until setLocalDataSourceHelper is called.
	 */
	private DataSourceHelperImpl localDataSourceHelper;
	/**
	 * Used here only to run the junction-table select for many-to-many parent filtering.
	 */
	private DataSourceManager dataSourceManager;

	LocalImplementation(DataSourceManager dataSourceManager)
	{
		this.dataSourceManager = dataSourceManager;
	}

	public void setLocalDataSourceHelper(DataSourceHelperImpl localDataSourceHelper)
	{
		this.localDataSourceHelper = localDataSourceHelper;
	}

	@Override
	public DataSourceAddResult add(int dataSourceId, Map values) throws IOException
	{
		AddDataQuery query = AddDataQuery.create(dataSourceId, values);
		return add(query);
	}

	@Override
	public DataSourceAddResult add(AddDataQuery query) throws IOException
	{
		try
		{
			return addLocal(query);
		}
		catch (SQLException e)
		{
			throw new IOException(e);
		}
	}

	/**
	 * The helper returns the key of the new record, which is reported back; success is set
	 * whenever the helper call returns without throwing.
	 */
	private DataSourceAddResult addLocal(AddDataQuery query) throws SQLException
	{
		int dataSourceId = query.getDataSourceId();
		Map values = query.getValues();
		Timber.i("Add to local DS " + dataSourceId + "\n" + values.toString());
		Integer snappiiUserId = SnappiiApplication.getInstance().getUserInfo().getId();
		String pk = localDataSourceHelper.add(dataSourceId, snappiiUserId, values);

		DataSourceAddResult result = new DataSourceAddResult();
		result.setSnappiiPrimaryKey(pk);
		result.setSuccess(true);
		return result;
	}

	/**
	 * Errors are logged and not rethrown, so callers get no signal that clearing failed.
	 */
	public void clearAll()
	{
		try
		{
			localDataSourceHelper.clearAll();
		}
		catch (SQLException e)
		{
			Timber.e(e, "on clearing local tables");
		}
	}

	public void clearCache()
	{

	}

	/**
	 * Drops every local record of one data source; the result reports success whenever the helper
	 * call returns.
	 */
	public DataSourceRemoveResult clearSqlRemoteLocalData(int dataSourceId) throws SQLException
	{
		return clearLocal(dataSourceId);
	}

	/**
	 * Each named query is dispatched by its runtime type, in the key order of the given map.
	 * Queries of any other type get no entry in the result. The first query that throws stops the
	 * loop, so later queries are not run.
	 */
	@Override
	public DataSourcePackedRequestResult packedRequest(Map<String, DataQueryBase> packedQuery) throws IOException
	{
		DataSourcePackedRequestResult result = new DataSourcePackedRequestResult();

		for (String queryName : packedQuery.keySet())
		{
			DataQueryBase baseQuery = packedQuery.get(queryName);

			DataSourceOperationResult curResult = null;

			if (baseQuery instanceof SelectDataQuery)
			{
				curResult = select((SelectDataQuery) baseQuery);
			}
			else if (baseQuery instanceof RemoveDataQuery)
			{
				curResult = remove((RemoveDataQuery) baseQuery);
			}
			else if (baseQuery instanceof UpdateDataQuery)
			{
				curResult = update((UpdateDataQuery) baseQuery);
			}
			else if (baseQuery instanceof AddDataQuery)
			{
				curResult = add((AddDataQuery) baseQuery);
			}

			if (curResult != null)
			{
				result.setResultFor(queryName, curResult);
			}
		}

		return result;
	}

	/**
	 * Mirrors fetched items into the local store: items flagged as deleted are removed and the
	 * rest are upserted by primary key, all inside one helper batch call. Items with a blank key
	 * are skipped, and any failure is logged and rethrown as IOException.
	 */
	void putToShadowCopy(DataSourceSelectResult result) throws IOException
	{
		List<DatasourceItem> items = result.getItems();

		if (items.isEmpty())
		{
			return;
		}

		// The lambda iterates this snapshot rather than the result's own list.
		List<DatasourceItem> list = new CopyOnWriteArrayList<>(items);
		// Every item is written under the first item's data source id, so a mixed list would land
		// in that one source.
		int dataSourceId = list.get(0).getDataSourceId();
		try
		{
			localDataSourceHelper.callBatchTasks(() -> {
				List<String> toRemove = new ArrayList<>();

				for (DatasourceItem item : list)
				{
					String primaryKey = item.getPrimaryKey();
					if (!StringUtils.isBlank(primaryKey))
					{
						if (item.isSnappiiIsDeleted())
						{
							toRemove.add(primaryKey);
						}
						else
						{
							updateOrCreateLocalSimple(dataSourceId, primaryKey, item.getRawValues());
						}
					}
				}

				// Removals run after all upserts; an empty key list gives no partitions, so the
				// helper is not called at all.
				removeLocal(dataSourceId, toRemove);
				return null;
			});
		}
		catch (Exception e)
		{
			Timber.e(e);
			throw new IOException(e);
		}
	}

	private DataSourceRemoveResult clearLocal(int dataSourceId) throws SQLException
	{
		localDataSourceHelper.clear(dataSourceId);

		DataSourceRemoveResult removeResult = new DataSourceRemoveResult();
		removeResult.setSuccess(true);
		return removeResult;
	}

	/**
	 * SneakyThrows lets the wrapped IOException escape although the signature declares none.
	 */
	@Override
	@SneakyThrows
	public DataSourceRemoveResult remove(int dataSourceId, String primaryKey)
	{
		try
		{
			return removeLocal(dataSourceId, primaryKey);
		}
		catch (SQLException e)
		{
			throw new IOException(e);
		}
	}

	private DataSourceRemoveResult removeLocal(int dataSourceId, String primaryKey) throws SQLException
	{
		return removeLocal(dataSourceId, Collections.singletonList(primaryKey));
	}

	/**
	 * With 2000 keys the partition yields chunks of 900, 900 and 200, so the helper is called
	 * three times; the full key list is reported as affected.
	 */
	private DataSourceRemoveResult removeLocal(int dataSourceId, List<String> primaryKeys) throws SQLException
	{
		// removal is done in chunks to stay below the SQL variable limit
		for (List<String> subList : Lists.partition(primaryKeys, 900))
		{
			localDataSourceHelper.remove(dataSourceId, subList);
		}

		DataSourceRemoveResult removeResult = new DataSourceRemoveResult();
		removeResult.setSuccess(true);
		removeResult.setAffectedPrimaryKeys(new ArrayList<>(primaryKeys));
		return removeResult;
	}

	/**
	 * Keys come from the items selectLocal returns, which are limited to the query's page window,
	 * so only rows inside that window are removed.
	 */
	private DataSourceRemoveResult removeLocal(SelectDataQuery query) throws SQLException
	{
		DataSourceSelectResult oldRecords = selectLocal(query);

		List primaryKeys = new ArrayList();
		for (DatasourceItem oldRecord : oldRecords.getItems())
		{
			primaryKeys.add(oldRecord.getPrimaryKey());
		}

		return removeLocal(query.getDataSourceId(), primaryKeys);
	}

	/**
	 * Copies the where items and parent item into a select, so the same filters that drive selects
	 * decide which rows are removed.
	 */
	@Override
	public DataSourceRemoveResult remove(RemoveDataQuery query) throws IOException
	{
		try
		{
			// The select's start and page size are left at their SelectDataQuery defaults, which
			// bound how many matches are found.
			SelectDataQuery selectQuery = new SelectDataQuery();
			selectQuery.setDataSourceId(query.getDataSourceId());
			selectQuery.setWhereItems(query.getWhereItems());
			selectQuery.setParentDataSourceItem(query.getParentDataSourceItem());
			return removeLocal(selectQuery);
		}
		catch (SQLException e)
		{
			Timber.e(e, "on remove");
			throw new IOException(e);
		}
	}

	@Override
	public DataSourceRemoveResult removeAll(int dataSourceId, String enclosingDataSourceId, String enclosingPrimaryKey) throws IOException
	{
		RemoveDataQuery removeDataQuery = RemoveDataQuery.createForChildren(dataSourceId, enclosingDataSourceId, enclosingPrimaryKey);
		return remove(removeDataQuery);
	}

	@Override
	public DataSourceSelectResult select(SelectDataQuery query) throws IOException
	{
		return selectLocal(query);
	}

	/**
	 * Matching rows are found with a select built from the where items alone (no parent item),
	 * then each row is updated by key with the same new values. Any exception, including one from
	 * a single row, is wrapped as IOException.
	 */
	@Override
	public DataSourceUpdateResult update(UpdateDataQuery query) throws IOException
	{
		try
		{
			SelectDataQuery selectQuery = new SelectDataQuery();
			selectQuery.setDataSourceId(query.getDataSourceId());
			selectQuery.setWhereItems(query.getWhereItems());

			DataSourceSelectResult result = selectLocal(selectQuery);
			List<String> primaryKeys = new ArrayList<>();
			for (DatasourceItem item : result.getItems())
			{
				String primaryKey = item.getPrimaryKey();
				updateLocal(item.getDataSourceId(), primaryKey, query.getNewValues());
				primaryKeys.add(primaryKey);
			}

			DataSourceUpdateResult updateResult = new DataSourceUpdateResult();
			updateResult.setSuccess(true);
			updateResult.setAffectedPrimaryKeys(primaryKeys);

			return updateResult;
		}
		catch (Exception e)
		{
			throw new IOException(e);
		}
	}

	@Override
	public DataSourceUpdateResult update(Integer dataSourceId, String primaryKey, Map values) throws IOException
	{
		try
		{
			return updateLocal(dataSourceId, primaryKey, values);
		}
		catch (Exception e)
		{
			throw new IOException(e);
		}
	}

	/**
	 * Runs a single upsert inside a helper batch call. SQLException passes through as is, any
	 * other checked exception is wrapped in SQLException, and SneakyThrows lets both escape
	 * undeclared.
	 */
	@SneakyThrows
	void updateOrCreateLocal(Integer dataSourceId, String primaryKey, Map values)
	{
		try
		{
			localDataSourceHelper.callBatchTasks(() -> {
				return updateOrCreateLocalSimple(dataSourceId, primaryKey, values);
			});
		}
		catch (SQLException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new SQLException(e);
		}
	}

	/**
	 * The affected key list holds just this key; String.valueOf turns a null key into "null".
	 */
	private DataSourceUpdateResult updateLocal(Integer dataSourceId, String primaryKey, Map values) throws SQLException
	{
		DataSourceUpdateResult result;
		Timber.i("Update local DS " + dataSourceId + "\n" + values.toString());
		Integer snappiiUserId = SnappiiApplication.getInstance().getUserInfo().getId();
		localDataSourceHelper.update(dataSourceId, snappiiUserId, primaryKey, values);

		result = new DataSourceUpdateResult();
		result.setSuccess(true);
		result.setAffectedPrimaryKeys(Collections.singletonList(String.valueOf(primaryKey)));
		return result;
	}

	/**
	 * Unlike updateLocal, the result carries no affected keys.
	 */
	private DataSourceUpdateResult updateOrCreateLocalSimple(Integer dataSourceId, String primaryKey, Map values) throws SQLException
	{
		Integer snappiiUserId = SnappiiApplication.getInstance().getUserInfo().getId();
		localDataSourceHelper.updateOrCreate(dataSourceId, snappiiUserId, primaryKey, values);

		DataSourceUpdateResult result = new DataSourceUpdateResult();
		result.setSuccess(true);
		return result;
	}

	/**
	 * Every stage works in memory on the full record set of the data source. The reported total is
	 * the count after filtering and aggregation but before paging.
	 */
	public DataSourceSelectResult selectLocal(SelectDataQuery query)
	{
		int dataSourceId = query.getDataSourceId();
		Config config = SnappiiApplication.getConfig();
		SnappiiApplication.getInstance().getUserInfo().getId();

		DataSource dataSource = config.getDataSourceById(dataSourceId);
		Collection<DataSourceRecord> collection = selectAllFromDataSource(dataSource);

		for (DataSourceRecord record : collection)
		{
			Map dataMap = record.getDataMap();
			// Stamping the key and a "False" deleted flag into each map lets where items and sort
			// options refer to them like ordinary fields; the map is set back in case the getter
			// returned a separate map.
			dataMap.put("snappii_primary_key", String.valueOf(record.getSnappiiPrimaryKey()));
			dataMap.put("snappii_is_deleted", "False");

			record.setDataMap(dataMap);
		}

		DatasourceItem parentItem = query.getParentDataSourceItem();

		// An invalid parent item is ignored, so the select then covers the whole data source.
		if (parentItem != null && DatasourceItem.isItemValid(parentItem))
		{
			collection = performLocalFilterForParent(query.getDataSourceId(), collection, parentItem);
		}

		//advanced search
		List<WhereItem> whereItems = query.getWhereItems();
		if (whereItems != null && !whereItems.isEmpty())
		{
			collection = performLocalAdvancedSearch(collection, query);
		}

		//sorting
		List<SortOption> sortOptions = query.getSortOptions();
		if (sortOptions != null && !sortOptions.isEmpty())
		{
			collection = performLocalSort(collection, sortOptions);
		}

		//group by & aggregate
		GroupByClause groupBy = query.getGroupBy();
		Aggregates aggregates = query.getAggregates();
		if (groupBy != null && aggregates != null)
		{
			collection = performLocalGroupByAndAggregate(collection, groupBy, aggregates);
		}

		//aggregate function
		AggregateFunction aggregateFunction = query.getAggregateFunction();
		// Runs after group-by, so when both are set it aggregates over the grouped rows rather
		// than the raw records.
		if (aggregateFunction.getFunctionType() != AggregateFunctionType.NONE)
		{
			collection = performLocalAggregate(collection, aggregateFunction);
		}

		//limit/offset
		DataSourceSelectResult result = new DataSourceSelectResult();
		result.setSuccess(true);
		result.setTotal(collection.size());

		int start = query.getStart();
		int pageSize = query.getPageSize();

		// start is a page index: start 2 with page size 10 over 25 records gives indexes 20 to 24,
		// five items, total 25. A start past the end gives no items. With start 0, a page size of
		// Integer.MAX_VALUE returns everything, which the junction lookup relies on.
		int startIdx = pageSize * start;
		int stopIdx = Math.min(startIdx + pageSize, collection.size());

		// Collections2.filter returns a lazy view whose predicates run on each traversal, so the
		// size() call above and this copy each evaluate the filters; the copy fixes the result for
		// indexed access.
		List<DataSourceRecord> list = new ArrayList<>(collection);
		for (int i = startIdx; i < stopIdx; i++)
		{
			DataSourceRecord record = list.get(i);
			// Aggregates are passed so the item also receives the aggregate fields of grouped
			// rows.
			DatasourceItem item = getDatasourceItem(dataSource, record, query.getAggregates());
			// Every returned item is linked to the query's parent item, which may be null.
			item.setParentItem(parentItem);
			result.getItems().add(item);
		}

		return result;
	}

	/**
	 * For favorites sources, records in "Reference" mode get their mapped fields overwritten with
	 * values from the referenced item. Records in any other mode are returned with their stored
	 * values unchanged. Other source types return the helper's records as they are.
	 */
	private Collection<DataSourceRecord> selectAllFromDataSource(DataSource dataSource)
	{

		if (dataSource.getType() == DataSource.Type.FAVORITES)
		{
			List<DataSourceRecord> records = localDataSourceHelper.select(dataSource.getId());
			List<DataSourceRecord> favRecords = new ArrayList<>();
			List<DatasourceItem> itemList = new ArrayList<>();

			for (DataSourceRecord record : records)
			{
				Map dataMap = record.getDataMap();
				String type = (String) dataMap.get("favoritesMode");
				if (!"Reference".equals(type))
				{
					continue;
				}

				favRecords.add(record);
				DatasourceItem item = new DatasourceItem();

				// Going through Integer normalises the stored text, so "007" becomes "7" and
				// matches the referenced item's key; a null or non-numeric value throws
				// NumberFormatException.
				Integer parentDataSourceId = Integer.valueOf((String) dataMap.get("parentDataSourceId"));
				item.getRawValues().put("parentDataSourceId", String.valueOf(parentDataSourceId));

				Integer referencePrimaryKey = Integer.valueOf((String) dataMap.get("referencePrimaryKey"));
				item.getRawValues().put("referencePrimaryKey", String.valueOf(referencePrimaryKey));

				item.getRawValues().put("referenceMapping", (String) dataMap.get("referenceMapping"));

				itemList.add(item);
			}

			if (!itemList.isEmpty())
			{
				// The referenced items are indexed under data source id and primary key joined by
				// an underscore, for example "12_345", so each favorite record can find its
				// target.
				List<DatasourceItem> updatedItemsList = FavoritesUtils.loadReferencedItems(itemList);

				Map<String, DatasourceItem> map = new HashMap<>();
				for (DatasourceItem item : updatedItemsList)
				{

					int dsId = item.getDataSourceId();
					String primaryKey = item.getPrimaryKey();
					map.put(dsId + "_" + primaryKey, item);
				}

				for (DataSourceRecord record : favRecords)
				{
					Map dataMap = record.getDataMap();
					Integer parentDataSourceId = Integer.valueOf((String) dataMap.get("parentDataSourceId"));
					Integer referencePrimaryKey = Integer.valueOf((String) dataMap.get("referencePrimaryKey"));

					DatasourceItem item = map.get(parentDataSourceId + "_" + referencePrimaryKey);
					// A favorite whose referenced item is not found keeps its stored values.
					if (item == null)
					{
						continue;
					}

					String mappingStr = (String) dataMap.get("referenceMapping");
					Map<String, String> mapping = FavoritesUtils.parseMapping(mappingStr);

					for (Map.Entry<String, String> e : mapping.entrySet())
					{
						String localField = e.getKey();
						String refField = e.getValue();

						// A referenced field that is absent is copied as an empty string, so the
						// local field is always set.
						String value = item.getRawValues().get(refField);
						if (value == null)
						{
							value = "";
						}

						dataMap.put(localField, value);
					}

					record.setDataMap(dataMap);
				}
			}

			return records;
		}
		else
		{
			return localDataSourceHelper.select(dataSource.getId());
		}
	}

	/**
	 * With no common relationship, or a relationship type other than those handled, the collection
	 * is returned unfiltered.
	 */
	private Collection performLocalFilterForParent(int currentDataSourceId, Collection collection, final DatasourceItem parentItem)
	{
		Config config = SnappiiApplication.getConfig();
		DataSource currentDataSource = config.getDataSourceById(currentDataSourceId);
		DataSource parentDataSource = config.getDataSourceById(parentItem.getDataSourceId());
		Relationship relationship = RelationshipUtils.getCommonRelationship(currentDataSource, parentDataSource);
		if (relationship != null)
		{
			Predicate<DataSourceRecord> pred = null;
			final String parentIdField = relationship.getParentIdField();
			final String parentIdValue = parentItem.getValues().get(parentIdField).getTextValue();
			final String childIdField = relationship.getChildIdField();

			if (relationship.getType() == Relationship.Type.ONE_TO_MANY
					|| relationship.getType() == Relationship.Type.ONE_TO_ONE)
			{
				pred = new Predicate<DataSourceRecord>()
				{
					@Override
					public boolean apply(DataSourceRecord input)
					{
						String value = input.getDataMap().get(childIdField);
						// StringUtils.equals is null-safe, so a record with no child id field
						// matches only when the parent value is also null.
						return StringUtils.equals(parentIdValue, value);
					}
				};
			}
			else if (relationship.getType() == Relationship.Type.MANY_TO_MANY)
			{
				// The junction select keeps rows whose currentId equals the parent's id value.
				SelectDataQuery junctionQuery = new SelectDataQuery();
				junctionQuery.setDataSourceId(relationship.getJunctionTableId());

				DataField field = new DataField();
				field.setId("currentId");

				WhereItem wi = new WhereItem(field);
				wi.setCondition(AdvancedSearchCondition.EQUALS);
				wi.setQueryVarValue("single", parentIdValue);

				junctionQuery.setWhereItems(Collections.singletonList(wi));
				// Start 0 with the largest page size fetches every matching junction row.
				junctionQuery.setPageSize(Integer.MAX_VALUE);
				junctionQuery.setStart(0);

				final DataSourceSelectResult junctionRecords;
				try
				{
					// Goes through the data source manager rather than selectLocal, so the
					// junction source is served by whatever path the manager picks.
					junctionRecords = dataSourceManager.selectSync(junctionQuery);

					pred = new Predicate<DataSourceRecord>()
					{
						@Override
						public boolean apply(DataSourceRecord input)
						{
							String value = input.getDataMap().get(childIdField);

							// Each record scans all junction rows, so the cost grows with record
							// count times junction row count.
							for (DatasourceItem junctionRecord : junctionRecords.getItems())
							{
								SValue relatedIdField = junctionRecord.getValues().get("relatedId");
								String relatedIdValue = relatedIdField.getTextValue();
								if (relatedIdValue.equals(value))
								{
									return true;
								}
							}
							return false;
						}
					};
				}
				catch (Exception e1)
				{
					Timber.e(e1, "Many to many filtering");
					// If the junction lookup fails, no record passes the filter and the select
					// returns nothing.
					pred = Predicates.alwaysFalse();
				}


			}

			if (pred != null)
			{
				collection = Collections2.filter(collection, pred);
			}
		}

		return collection;
	}

	/**
	 * A where clause that fails to build yields an empty result. A record whose evaluation throws
	 * is logged and excluded, not treated as a match.
	 */
	private Collection performLocalAdvancedSearch(Collection collection, SelectDataQuery query)
	{
		List<WhereItem> whereItems = query.getWhereItems();
		if (whereItems == null || whereItems.isEmpty())
		{
			return collection;
		}

		WhereClause clause = new WhereClause();

		try
		{
			clause.build(whereItems);
		}
		catch (Exception e)
		{
			Timber.e(e);
			return new ArrayList();
		}

		final WhereClause finalClause = clause;
		Predicate<DataSourceRecord> pred = new Predicate<DataSourceRecord>()
		{
			@Override
			public boolean apply(DataSourceRecord input)
			{
				try
				{
					return finalClause.getResult(input);
				}
				catch (Exception e)
				{
					Timber.e(e);
				}
				return false;
			}
		};

		return Collections2.filter(collection, pred);
	}

	/**
	 * Only the first group-by field and the first aggregate function, in the map's iteration
	 * order, are used. Each group becomes a new record holding just the group value under the
	 * field id and the aggregate under the function's field name. For example, records with city
	 * A, A, B under COUNT become {city: A, field: 2} and {city: B, field: 1}. All other fields and
	 * the record keys are dropped.
	 */
	private Collection performLocalGroupByAndAggregate(Collection collection, GroupByClause groupBy, Aggregates aggregates)
	{
		if (!groupBy.getFields().isEmpty() && !aggregates.getAggregateFunctions().isEmpty())
		{
			final DataField groupByField = groupBy.getFields().get(0);

			Multimap<String, DataSourceRecord> multimap = Multimaps.index(collection, new Function<DataSourceRecord, String>()
			{
				@Override
				public String apply(DataSourceRecord dataSourceRecord)
				{
					Map<String, String> data = dataSourceRecord.getDataMap();
					String key = data.get(groupByField.getId());
					// Multimaps.index rejects null keys with NullPointerException, so records
					// missing the group field fall into an "" group.
					return key == null ? "" : key;
				}
			});

			//only the first aggregate function is used
			AggregateFunction function = aggregates.getAggregateFunctions().entrySet().iterator().next().getValue();
			Collection<DataSourceRecord> result = new ArrayList<>();

			// Multimaps.index keeps keys in the order they first appear, so groups follow the sort
			// applied earlier.
			for (String key : multimap.asMap().keySet())
			{
				Map<String, String> data = new HashMap<>();
				data.put(groupByField.getId(), key);

				Collection col = multimap.get(key);
				Collection localAggregate = performLocalAggregate(col, function);
				for (Object object : localAggregate)
				{
					DataSourceRecord aggregateRecord = (DataSourceRecord) object;
					// For FIRST or LAST without an affected field, the aggregate returns the
					// group's record itself, so this reads "result" from that record's own map.
					String value = aggregateRecord.getDataMap().get("result");
					data.put(function.getFieldName(), value);
				}

				LocalDataSourceRecord row = new LocalDataSourceRecord();
				row.setDataMap(data);

				result.add(row);
			}

			return result;
		}
		return collection;
	}

	/**
	 * Returns a collection holding one record whose "result" is the aggregate value, or, for FIRST
	 * and LAST without an affected field, the record itself. On empty input, FIRST, LAST and NONE
	 * return the empty collection, while every other type reports "0". Numeric types treat empty
	 * or unparseable values as 0, so the values "3", "", "x" and "5" give SUM 8.0 and AVG 2.0.
	 */
	private Collection performLocalAggregate(Collection collection, AggregateFunction aggregateFunction)
	{
		Collection finalCollection = collection;

		AggregateFunctionType functionType = aggregateFunction.getFunctionType();

		if (collection.isEmpty())
		{
			switch (functionType)
			{
				case FIRST:
				case LAST:
				case NONE:
				{
					break;
				}
				default:
					finalCollection = getSingleValueAggregateResult(String.valueOf(0));
					break;
			}

			return finalCollection;
		}

		String affectedField = aggregateFunction.getAffectedField();

		List<DataSourceRecord> list = new ArrayList<>(collection);

		if (functionType == AggregateFunctionType.COUNT)
		{
			// COUNT counts records and ignores the affected field.
			finalCollection = getSingleValueAggregateResult(String.valueOf(list.size()));
		}
		else if (functionType == AggregateFunctionType.FIRST)
		{
			if (StringUtils.isEmpty(affectedField))
			{
				finalCollection = getSingleItemAggregateResult(list.get(0));
			}
			else
			{
				finalCollection = getSingleValueAggregateResult(list.get(0).getDataMap().get(affectedField));
			}
		}
		else if (functionType == AggregateFunctionType.LAST)
		{
			if (StringUtils.isEmpty(affectedField))
			{
				finalCollection = getSingleItemAggregateResult(list.get(list.size() - 1));
			}
			else
			{
				finalCollection = getSingleValueAggregateResult(list.get(list.size() - 1).getDataMap().get(affectedField));
			}
		}
		else
		{
			LocalAggregator<Double> agregator;
			switch (functionType)
			{
				case SUM:
					agregator = new SumAgregator();
					break;
				case AVG:
					agregator = new AvgAgregator();
					break;
				case MAX:
					agregator = new MaxAgregator();
					break;
				case MIN:
					agregator = new MinAgregator();
					break;
				default:
					// Types without a numeric aggregator, such as NONE, leave the collection
					// unchanged.
					return collection;

			}

			for (DataSourceRecord record : list)
			{
				String field = record.getDataMap().get(aggregateFunction.getAffectedField());
				Double doubleValue = parseDouble(field);
				agregator.add(doubleValue);
			}

			Object result = agregator.getResult();
			// Double.toString makes a sum of 8 come out as "8.0", not "8".
			finalCollection = getSingleValueAggregateResult(result.toString());
		}

		return finalCollection;
	}

	/**
	 * Wraps one value as a single record whose map holds only the "result" key.
	 */
	private Collection getSingleValueAggregateResult(String value)
	{
		LocalDataSourceRecord record = new LocalDataSourceRecord();
		Map<String, String> resultMap = new HashMap<>();
		resultMap.put("result", value);
		record.setDataMap(resultMap);
		Collection collection = new ArrayList();
		collection.add(record);

		return collection;
	}

	private Collection getSingleItemAggregateResult(DataSourceRecord record)
	{
		Collection collection = new ArrayList();
		collection.add(record);
		return collection;
	}

	/**
	 * Null or empty text gives 0 without logging; unparseable text is logged and also gives 0.
	 */
	private double parseDouble(String field)
	{
		double doubleValue = 0;
		if (field != null && field.length() > 0)
		{
			try
			{
				doubleValue = Double.parseDouble(field);
			}
			catch (Exception e)
			{
				Timber.e(e.getMessage());
			}
		}
		return doubleValue;
	}

	/**
	 * Accumulates values through add, after which getResult gives the final aggregate.
	 */
	private abstract class LocalAggregator<T>
	{
		public abstract void add(T t);

		public abstract Object getResult();
	}

	private class SumAgregator extends LocalAggregator<Double>
	{
		private double sum = 0;

		@Override
		public void add(Double value)
		{
			sum += value;
		}

		@Override
		public Double getResult()
		{
			return sum;
		}
	}

	private class AvgAgregator extends LocalAggregator<Double>
	{
		private double sum = 0;
		private int count = 0;

		@Override
		public void add(Double value)
		{
			sum += value;
			count++;
		}

		@Override
		public Double getResult()
		{
			// The zero branch only matters for an aggregator that received no values, which
			// performLocalAggregate avoids by handling empty input first.
			return count > 0 ? sum / count : 0;
		}
	}

	private class MaxAgregator extends LocalAggregator<Double>
	{
		/**
		 * Starting at the most negative finite double lets the first value replace it; NaN never
		 * passes the comparison and is ignored.
		 */
		private double max = -Double.MAX_VALUE;

		@Override
		public void add(Double value)
		{
			if (value > max)
			{
				max = value;
			}
		}

		@Override
		public Double getResult()
		{
			return max;
		}
	}

	private class MinAgregator extends LocalAggregator<Double>
	{
		/**
		 * Starting at the largest double lets the first value replace it; NaN never passes the
		 * comparison and is ignored.
		 */
		private double min = Double.MAX_VALUE;

		@Override
		public void add(Double value)
		{
			if (value < min)
			{
				min = value;
			}
		}

		@Override
		public Double getResult()
		{
			return min;
		}
	}

	/**
	 * Sorts a copy, not the input. Values compare as strings, so "10" sorts before "9". Only
	 * checked options apply, in list order, each breaking ties left by the previous one; any sort
	 * type other than "ASC" means descending. Collections.sort is stable, so fully tied records
	 * keep their earlier order.
	 */
	private List performLocalSort(Collection collection, final List<SortOption> sortOptions)
	{
		List<DataSourceRecord> finalCollection = new ArrayList<>(collection);

		Collections.sort(finalCollection, new Comparator<DataSourceRecord>()
		{

			@Override
			public int compare(DataSourceRecord r1, DataSourceRecord r2)
			{
				for (int i = 0; i < sortOptions.size(); i++)
				{
					SortOption sortOption = sortOptions.get(i);
					boolean checked = sortOption.isChecked();
					if (checked)
					{
						String fieldName = sortOption.getFieldId();
						String s1 = r1.getDataMap().get(fieldName);
						String s2 = r2.getDataMap().get(fieldName);

						// If either record lacks the field, this option is skipped and the next
						// checked option decides.
						if (s1 == null || s2 == null)
						{
							continue;
						}

						String type = sortOption.getSortType();
						int result;
						if ("ASC".equals(type))
						{
							result = s1.compareTo(s2);
						}
						else
						{
							result = s2.compareTo(s1);
						}
						if (result != 0)
						{
							return result;
						}

					}
				}
				return 0;
			}
		});


		return finalCollection;
	}

	/**
	 * Fields declared by the data source but absent from the record are added as empty strings, in
	 * the record's own map, so every declared field reaches the item. Entries with null values are
	 * skipped. The record's metadata is copied last, and String.valueOf turns a null user id or
	 * key into "null".
	 */
	private DatasourceItem getDatasourceItem(DataSource dataSource, DataSourceRecord input, Aggregates aggregates)
	{
		DatasourceItem item = new DatasourceItem();
		Map<String, String> map = input.getDataMap();

		//add empty values for fields missing in the record
		Collection<DataField> fields = dataSource.getFields().values();
		for (DataField f : fields)
		{
			String fieldId = f.getId();
			if (!map.containsKey(fieldId))
			{
				map.put(fieldId, "");
			}
		}

		for (Map.Entry<String, String> e : map.entrySet())
		{
			if (e.getValue() != null)
			{
				DataSourceUtils.fillDataSourceItem(dataSource, item, e.getKey(), e.getValue());
				DataSourceUtils.fillAggregateDataSourceItem(dataSource, item, aggregates, e.getKey(), e.getValue());
			}
		}
		item.setDataSourceId(input.getDataSourceId());
		item.setSnappiiUserId(String.valueOf(input.getSnappiiUserId()));
		item.setSnappiiLastUpdate(input.getSnappiiLastUpdate());
		item.setSnappiiPrimaryKey(String.valueOf(input.getSnappiiPrimaryKey()));
		return item;
	}
}
