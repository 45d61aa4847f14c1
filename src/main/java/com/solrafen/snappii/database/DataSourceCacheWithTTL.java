/*
 * Time-limited query cache. put stamps each result with the current wall-clock time in a
 * CacheRecord, and get returns it only while its age is within ttlMilliseconds. Storage, clearing
 * and per-source removal are delegated to a RemoteDataSourceQueriesCache. Expired entries are
 * removed only when a get finds them.
 */
package com.solrafen.snappii.database;

import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;

import java.io.Serializable;

public class DataSourceCacheWithTTL implements DataSourceCache {

    private long ttlMilliseconds;

    public DataSourceCacheWithTTL(long ttlMilliseconds) {
        this.ttlMilliseconds = ttlMilliseconds;
    }

    @Override
    public void clear() {
        cache.clear();
    }


    @Override
    public DataSourceSelectResult get(SelectDataQuery query) {

        CacheRecord record = (CacheRecord) cache.get(query);
        if (record != null) {
            long currentTime = System.currentTimeMillis();
            // The comparison is strict: with a 60000 ms TTL, a record stored at 1000 is still
            // returned at 61000 and removed at 61001.
            if (currentTime - record.time > ttlMilliseconds) {
                cache.remove(query);
                return null;
            } else {
                return record.result;
            }
        }
        return null;
    }

    @Override
    public void put(SelectDataQuery query, DataSourceSelectResult value) {
        // Replaces any entry for an equal query and restarts its age. A null value reads back as
        // null, the same as a miss.
        CacheRecord v = new CacheRecord(System.currentTimeMillis(), value);
        cache.put(query, v);
    }

    @Override
    public void removeByDataSourceId(int dataSourceId) {
        cache.removeByDataSourceId(dataSourceId);
    }

    private RemoteDataSourceQueriesCache cache = new RemoteDataSourceQueriesCache();

    public static class CacheRecord implements Serializable {

        private static final long serialVersionUID = 6643661858021912529L;
        public long time;
        public DataSourceSelectResult result;

        public CacheRecord(long time, DataSourceSelectResult result) {
            this.time = time;
            this.result = result;
        }
    }
}
