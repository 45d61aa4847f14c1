package com.solrafen.snappii.database;

import com.solrafen.snappii.database.query.SelectDataQuery;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Entries per data source, keyed by what the query sends to the server (its JSON form), so a
 * query object that is changed after a put doesn't hit the old entry.
 */
public class RemoteDataSourceQueriesCache {

    private final Map<Integer, Map<String, Object>> cache = new HashMap<>();

    private static String keyOf(SelectDataQuery query) {
        try {
            DatasourceItem parent = query.getParentDataSourceItem();
            return query.toJson().toString() + (parent == null ? "" : parent.getDataSourceId() + ":" + parent.getPrimaryKey());
        } catch (JSONException e) {
            Timber.e(e);
            return null;
        }
    }

    public synchronized void clear() {
        cache.clear();
    }

    public synchronized Object get(SelectDataQuery query) {
        Map<String, Object> queries = cache.get(query.getDataSourceId());
        String key = keyOf(query);
        return queries == null || key == null ? null : queries.get(key);
    }

    public synchronized void put(SelectDataQuery query, Object value) {
        String key = keyOf(query);
        if (key == null) {
            return;
        }
        Map<String, Object> queries = cache.get(query.getDataSourceId());
        if (queries == null) {
            queries = new HashMap<>();
            cache.put(query.getDataSourceId(), queries);
        }
        queries.put(key, value);
    }

    public synchronized void remove(SelectDataQuery query) {
        Map<String, Object> queries = cache.get(query.getDataSourceId());
        String key = keyOf(query);
        if (queries != null && key != null) {
            queries.remove(key);
        }
    }

    public synchronized void removeByDataSourceId(int dataSourceId) {
        cache.remove(dataSourceId);
    }
}
