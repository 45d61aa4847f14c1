package com.solrafen.snappii.database;

import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.orm.LocalDataSourceHelper;
import com.solrafen.snappii.database.orm.PendingQueryHelper;
import com.solrafen.snappii.database.orm.PendingQueryRecord;
import com.solrafen.snappii.database.orm.ShadowDataSourceHelper;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.database.query.DataQueryBase;
import com.solrafen.snappii.database.query.DataSourceAddResult;
import com.solrafen.snappii.database.query.DataSourceOperationResult;
import com.solrafen.snappii.database.query.DataSourcePackedRequestResult;
import com.solrafen.snappii.database.query.DataSourceRemoveResult;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.DataSourceUpdateResult;
import com.solrafen.snappii.database.query.PackedDataQuery;
import com.solrafen.snappii.database.query.RemoveDataQuery;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.exceptions.SnappiiClientException;
import com.solrafen.snappii.ui.view.DataPreloadManager;
import com.solrafen.snappii.utils.DataSourceEnums.AggregateFunctionType;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * The entry point of every data-source operation. It picks the implementation of the source:
 * local sources live in the LocalDataSourceHelper tables (LocalImplementation), remote ones are
 * asked of the server through NewSnappiiRequestor. Each remote select also refreshes the offline
 * copy of its rows (ShadowDataSourceHelper); while DataPreloadManager is offline, remote sources
 * are read from that copy and their writes go to it and wait as PendingQueryRecords until the app
 * is online again. Listeners hear of every change of the sources they registered for.
 */
public class DataSourceManager implements DataPreloadManager.OfflineStateChangeListener {

    private static final long CACHE_TTL_MILLISECONDS = 60 * 1000;

    private static DataSourceManager instance;

    private final Context context;
    private final LocalImplementation localImplementation;
    private final LocalImplementation shadowImplementation;
    private final Implementation remoteImplementation = new RemoteImplementation();
    private final DataSourceCache cache = new DataSourceCacheWithTTL(CACHE_TTL_MILLISECONDS);
    private final Map<Integer, Set<DataSourceInvalidateListener>> listeners = new HashMap<>();

    private DataSourceManager(Context context) {
        this.context = context;
        localImplementation = new LocalImplementation(this);
        localImplementation.setLocalDataSourceHelper(LocalDataSourceHelper.getHelper(context));
        shadowImplementation = new LocalImplementation(this);
        shadowImplementation.setLocalDataSourceHelper(ShadowDataSourceHelper.getHelper(context));
        DataPreloadManager.getInstance().registerStateChangedListener(this);
    }

    public static synchronized DataSourceManager getInstance() {
        Context context = SnappiiApplication.getContext();
        if (instance == null || instance.context != context) {
            if (instance != null) {
                DataPreloadManager.getInstance().unregisterStateChangedListener(instance);
            }
            instance = new DataSourceManager(context);
        }
        return instance;
    }

    private static DataSource getDataSource(int dataSourceId) throws IOException {
        Config config = SnappiiApplication.getConfig();
        DataSource dataSource = config == null ? null : config.getDataSourceById(dataSourceId);
        if (dataSource == null) {
            throw new IOException("Unknown data source " + dataSourceId);
        }
        return dataSource;
    }

    private static boolean isOffline() {
        return DataPreloadManager.getInstance().isOffline();
    }

    private static List<WhereItem> primaryKeyWhere(String primaryKey) {
        DataField field = new DataField();
        field.setId(DataField.SNAPPII_PRIMARY_KEY_FILED_ID);
        List<WhereItem> items = new ArrayList<>();
        items.add(new WhereItem(field, AdvancedSearchCondition.EQUALS, primaryKey, WhereItem.COMPARATOR_AND));
        return items;
    }

    private Implementation getImplementation(DataSource dataSource) {
        if (!dataSource.isRemote()) {
            return localImplementation;
        }
        return isOffline() ? shadowImplementation : remoteImplementation;
    }

    // --- select

    public DataSourceSelectResult selectSync(SelectDataQuery query) throws IOException {
        DataSource dataSource = getDataSource(query.getDataSourceId());
        if (!dataSource.isRemote()) {
            return localImplementation.select(query);
        }
        if (isOffline() && query.isCanBePerformedOnCachedData()) {
            return shadowImplementation.select(query);
        }
        if (query.isAllowSelectFromCache()) {
            DataSourceSelectResult cached = cache.get(query);
            if (cached != null) {
                return cached;
            }
        }
        DataSourceSelectResult result = remoteImplementation.select(query);
        cache.put(query, result);
        if (query.getAggregateFunction().getFunctionType() == AggregateFunctionType.NONE && query.getGroupBy() == null) {
            try {
                shadowImplementation.putToShadowCopy(result);
            } catch (IOException e) {
                Timber.e(e, "on keeping the offline copy");
            }
        }
        return result;
    }

    public void select(SelectDataQuery query, AsyncHandler<DataSourceSelectResult> handler) {
        Single.fromCallable(() -> selectSync(query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler::onSuccess, e -> handler.onError(e instanceof Exception ? (Exception) e : new Exception(e)));
    }

    public DataSourcePackedRequestResult packedRequest(PackedDataQuery packedQuery) throws IOException {
        Map<Implementation, Map<String, DataQueryBase>> byImplementation = new LinkedHashMap<>();
        for (Map.Entry<String, DataQueryBase> entry : packedQuery.getQueries().entrySet()) {
            Implementation implementation = getImplementation(getDataSource(entry.getValue().getDataSourceId()));
            if (!byImplementation.containsKey(implementation)) {
                byImplementation.put(implementation, new LinkedHashMap<>());
            }
            byImplementation.get(implementation).put(entry.getKey(), entry.getValue());
        }
        DataSourcePackedRequestResult result = new DataSourcePackedRequestResult();
        for (Map.Entry<Implementation, Map<String, DataQueryBase>> entry : byImplementation.entrySet()) {
            result.getResultsMap().putAll(entry.getKey().packedRequest(entry.getValue()).getResultsMap());
        }
        return result;
    }

    // --- writes

    public DataSourceAddResult add(int dataSourceId, Map values) throws IOException {
        return add(AddDataQuery.create(dataSourceId, values));
    }

    public DataSourceAddResult add(AddDataQuery query) throws IOException {
        DataSource dataSource = getDataSource(query.getDataSourceId());
        DataSourceAddResult result = getImplementation(dataSource).add(query);
        afterWrite(dataSource, query, result, DataSourceInvalidateListener.Reason.RECORD_ADDED,
                Collections.singletonList(result.getSnappiiPrimaryKey()), query.getValues());
        return result;
    }

    public DataSourceUpdateResult update(UpdateDataQuery query) throws IOException {
        DataSource dataSource = getDataSource(query.getDataSourceId());
        DataSourceUpdateResult result = getImplementation(dataSource).update(query);
        afterWrite(dataSource, query, result, DataSourceInvalidateListener.Reason.RECORD_UPDATED,
                result.getAffectedPrimaryKeys(), query.getNewValues());
        return result;
    }

    public DataSourceUpdateResult update(int dataSourceId, String primaryKey, Map values) throws IOException {
        UpdateDataQuery query = new UpdateDataQuery();
        query.setDataSourceId(dataSourceId);
        query.setWhereItems(primaryKeyWhere(primaryKey));
        query.setNewValues(values);
        DataSource dataSource = getDataSource(dataSourceId);
        DataSourceUpdateResult result = getImplementation(dataSource).update(dataSourceId, primaryKey, values);
        afterWrite(dataSource, query, result, DataSourceInvalidateListener.Reason.RECORD_UPDATED,
                Collections.singletonList(primaryKey), query.getNewValues());
        return result;
    }

    public DataSourceRemoveResult remove(int dataSourceId, String primaryKey) throws IOException {
        RemoveDataQuery query = new RemoveDataQuery();
        query.setDataSourceId(dataSourceId);
        query.setWhereItems(primaryKeyWhere(primaryKey));
        DataSource dataSource = getDataSource(dataSourceId);
        DataSourceRemoveResult result = getImplementation(dataSource).remove(dataSourceId, primaryKey);
        afterWrite(dataSource, query, result, DataSourceInvalidateListener.Reason.RECORD_DELETED,
                result.getAffectedPrimaryKeys(), Collections.emptyMap());
        return result;
    }

    /**
     * Removes the rows the query picks; a failure comes back as an unsuccessful result.
     */
    public DataSourceRemoveResult removeSync(RemoveDataQuery query) {
        try {
            DataSource dataSource = getDataSource(query.getDataSourceId());
            DataSourceRemoveResult result = getImplementation(dataSource).remove(query);
            afterWrite(dataSource, query, result, DataSourceInvalidateListener.Reason.RECORD_DELETED,
                    result.getAffectedPrimaryKeys(), Collections.emptyMap());
            return result;
        } catch (IOException e) {
            Timber.e(e, "on remove");
            return new DataSourceRemoveResult();
        }
    }

    // a write to a remote source made offline waits to be sent; listeners hear of every write
    private void afterWrite(DataSource dataSource, DataQueryBase query, DataSourceOperationResult result,
                            DataSourceInvalidateListener.Reason reason, List<String> primaryKeys, Map<String, String> values) {
        if (!result.isSuccess()) {
            return;
        }
        if (dataSource.isRemote() && isOffline()) {
            PendingQueryHelper helper = PendingQueryHelper.getHelper(context);
            try {
                helper.add(new PendingQueryRecord(query, result));
            } catch (Exception e) {
                Timber.e(e, "on keeping an offline write");
            } finally {
                helper.close();
            }
        }
        cache.removeByDataSourceId(dataSource.getId());
        notifyListeners(dataSource.getId(), reason, primaryKeys, values);
    }

    /**
     * Sends the writes made to remote sources while offline, oldest first; stops at the first
     * that fails, which stays queued.
     */
    public synchronized void syncPendingQueries() {
        PendingQueryHelper helper = PendingQueryHelper.getHelper(context);
        try {
            Config config = SnappiiApplication.getConfig();
            String companyId = SnappiiApplication.getInstance().getUserInfo().getCompanyId();
            Integer ownerId = StringUtils.isNumeric(companyId) ? Integer.valueOf(companyId) : null;
            for (Object object : helper.getUnfinished()) {
                PendingQueryRecord record = (PendingQueryRecord) object;
                DataQueryBase query = record.getQuery();
                NewSnappiiRequestor.getSharedInstance().performQuery(query, config, ownerId, config.getAppDbId());
                record.setFinished(true);
                helper.update(record);
                if (record.getShadowResult() instanceof DataSourceAddResult) {
                    // the offline copy's temporary row; the next select brings the server's one
                    shadowImplementation.remove(query.getDataSourceId(), ((DataSourceAddResult) record.getShadowResult()).getSnappiiPrimaryKey());
                }
                syncDatasourceWithListeners(query.getDataSourceId());
            }
        } catch (Exception e) {
            Timber.e(e, "on sending offline writes");
        } finally {
            helper.close();
        }
    }

    @Override
    public void onOfflineStateChanged(boolean offline) {
        if (!offline) {
            Completable.fromAction(this::syncPendingQueries).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    @Override
    public void onProgressStateChanged(boolean inProgress) {
    }

    // --- caches

    public void clearCache() {
        cache.clear();
    }

    /**
     * Drops the offline copy of a source whose rows come from a custom SQL select, before it is
     * loaded again.
     */
    public void removeSqlRemoveDataLocally(int dataSourceId) {
        try {
            shadowImplementation.clearSqlRemoteLocalData(dataSourceId);
        } catch (Exception e) {
            Timber.e(e, "on clearing the offline copy of " + dataSourceId);
        }
    }

    /**
     * The rows of a source changed elsewhere (e.g. on the server): forget cached answers and tell
     * its listeners.
     */
    public void syncDatasourceWithListeners(int dataSourceId) {
        cache.removeByDataSourceId(dataSourceId);
        notifyListeners(dataSourceId, DataSourceInvalidateListener.Reason.DATA_CHANGED,
                Collections.emptyList(), Collections.emptyMap());
    }

    // --- listeners

    public synchronized void registerInvalidateListener(DataSourceInvalidateListener listener, Integer... dataSourceIds) {
        for (Integer dataSourceId : dataSourceIds) {
            Set<DataSourceInvalidateListener> set = listeners.get(dataSourceId);
            if (set == null) {
                set = new CopyOnWriteArraySet<>();
                listeners.put(dataSourceId, set);
            }
            set.add(listener);
        }
    }

    public synchronized void unregisterInvalidateListener(DataSourceInvalidateListener listener) {
        for (Set<DataSourceInvalidateListener> set : listeners.values()) {
            set.remove(listener);
        }
    }

    public synchronized void unregisterInvalidateListener(DataSourceInvalidateListener listener, int dataSourceId) {
        Set<DataSourceInvalidateListener> set = listeners.get(dataSourceId);
        if (set != null) {
            set.remove(listener);
        }
    }

    private void notifyListeners(int dataSourceId, DataSourceInvalidateListener.Reason reason,
                                 List<String> primaryKeys, Map<String, String> extra) {
        Set<DataSourceInvalidateListener> set;
        synchronized (this) {
            set = listeners.get(dataSourceId);
        }
        if (set == null) {
            return;
        }
        for (DataSourceInvalidateListener listener : set) {
            try {
                listener.onDataSourceInvalidated(dataSourceId, reason, new ArrayList<>(primaryKeys), new HashMap<>(extra));
            } catch (Exception e) {
                Timber.e(e, "in a data source listener");
            }
        }
    }

    /**
     * Remote sources: the request processor's listOperation and packageRequest commands.
     */
    private static class RemoteImplementation implements Implementation {

        private static NewSnappiiRequestor requestor() {
            return NewSnappiiRequestor.getSharedInstance();
        }

        @Override
        public DataSourceAddResult add(int dataSourceId, Map values) throws IOException {
            return add(AddDataQuery.create(dataSourceId, values));
        }

        @Override
        public DataSourceAddResult add(AddDataQuery query) throws IOException {
            try {
                return requestor().dataSourceAdd(query);
            } catch (SnappiiClientException e) {
                throw new IOException(e);
            }
        }

        @Override
        public DataSourcePackedRequestResult packedRequest(Map<String, DataQueryBase> packedQuery) throws IOException {
            return requestor().dataSourcePackedRequest(packedQuery, null);
        }

        @Override
        public DataSourceRemoveResult remove(int dataSourceId, String primaryKey) throws IOException {
            RemoveDataQuery query = new RemoveDataQuery();
            query.setDataSourceId(dataSourceId);
            query.setWhereItems(primaryKeyWhere(primaryKey));
            return remove(query);
        }

        @Override
        public DataSourceRemoveResult remove(RemoveDataQuery query) throws IOException {
            try {
                return requestor().dataSourceRemove(query);
            } catch (SnappiiClientException e) {
                throw new IOException(e);
            }
        }

        @Override
        public DataSourceRemoveResult removeAll(int dataSourceId, String enclosingDataSourceId, String enclosingPrimaryKey) throws IOException {
            return remove(RemoveDataQuery.createForChildren(dataSourceId, enclosingDataSourceId, enclosingPrimaryKey));
        }

        @Override
        public DataSourceSelectResult select(SelectDataQuery query) throws IOException {
            try {
                return requestor().dataSourceSelect(query);
            } catch (SnappiiClientException e) {
                throw new IOException(e);
            }
        }

        @Override
        public DataSourceUpdateResult update(UpdateDataQuery query) throws IOException {
            try {
                return requestor().dataSourceUpdate(query);
            } catch (SnappiiClientException e) {
                throw new IOException(e);
            }
        }

        @Override
        public DataSourceUpdateResult update(Integer dataSourceId, String primaryKey, Map values) throws IOException {
            UpdateDataQuery query = new UpdateDataQuery();
            query.setDataSourceId(dataSourceId);
            query.setWhereItems(primaryKeyWhere(primaryKey));
            query.setNewValues(values);
            return update(query);
        }
    }
}
