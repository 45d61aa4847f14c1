package com.solrafen.snappii.database.query;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The results of a PackedDataQuery by query id; successful when every query succeeded.
 */
public class DataSourcePackedRequestResult extends DataSourceOperationResult {

    private static final long serialVersionUID = 3981527690814272035L;

    private final LinkedHashMap<String, DataSourceOperationResult> results = new LinkedHashMap<>();

    public DataSourceOperationResult getResultFor(String queryId) {
        return results.get(queryId);
    }

    public Map<String, DataSourceOperationResult> getResultsMap() {
        return results;
    }

    @Override
    public boolean isSuccess() {
        for (DataSourceOperationResult result : results.values()) {
            if (!result.isSuccess()) {
                return false;
            }
        }
        return true;
    }

    public void setResultFor(String queryId, DataSourceOperationResult result) {
        results.put(queryId, result);
    }
}
