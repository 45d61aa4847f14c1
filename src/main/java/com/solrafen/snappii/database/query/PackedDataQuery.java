package com.solrafen.snappii.database.query;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Several list operations sent in one request; each gets an id to find its result by.
 */
public class PackedDataQuery {

    private final LinkedHashMap<String, DataQueryBase> queries = new LinkedHashMap<>();

    public String addQuery(DataQueryBase query) {
        String id = "q" + queries.size();
        queries.put(id, query);
        return id;
    }

    public Map<String, DataQueryBase> getQueries() {
        return queries;
    }
}
