/*
 * Uploads stored location records from the local database to their DynamoDB tables through one
 * shared instance. syncLocationToDynamoTable asks the helper for the records' table names, loads
 * each table's records, splits them into groups of 25 and sends each group as a batch of put
 * requests. Records are deleted locally only after their batch succeeds, so records from failed
 * batches stay for a later call. An atomic flag lets only one sync run at a time, and a concurrent
 * call returns immediately without waiting.
 */
package com.solrafen.snappii.service.geotracking;

import android.content.Context;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.PutRequest;
import com.amazonaws.services.dynamodbv2.model.WriteRequest;
import com.google.common.collect.Lists;
import com.solrafen.snappii.database.DynamoDbHelper;
import com.solrafen.snappii.database.orm.GeotrackingLocationHelper;
import com.solrafen.snappii.database.orm.GeotrackingLocationRecord;
import com.solrafen.snappii.network.amazon.AwsWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public class TrackingSynchronizer {

    /**
     * Created lazily by get() with double-checked locking.
     */
    private static TrackingSynchronizer TRACKING_SYNCHRONIZER;

    /**
     * True while a sync runs. compareAndSet in syncLocationToDynamoTable claims it atomically
     * across threads.
     */
    private final AtomicBoolean isSyncInProgress;

    private TrackingSynchronizer() {
        isSyncInProgress = new AtomicBoolean(false);
    }

    public static TrackingSynchronizer get() {
        if (TRACKING_SYNCHRONIZER == null) {
            synchronized (TrackingSynchronizer.class) {
                if (TRACKING_SYNCHRONIZER == null) {
                    TRACKING_SYNCHRONIZER = new TrackingSynchronizer();
                }
            }
        }
        return TRACKING_SYNCHRONIZER;
    }

    // return records which was successfully put to the dynamo
    private List sendLocationToDynamoTable(String tableName, List<GeotrackingLocationRecord> records) {
        if (records.isEmpty()) {
            return null;
        }

        List<WriteRequest> writeRequests = new ArrayList<>();
        for (GeotrackingLocationRecord record : records) {
            Map<String, AttributeValue> item = new HashMap<>();
            item.put("sessionId", DynamoDbHelper.attributeFromObject(record.getSessionId()));
            item.put("latitude", DynamoDbHelper.attributeFromObject(record.getLatitude()));
            item.put("longitude", DynamoDbHelper.attributeFromObject(record.getLongitude()));
            item.put("time", DynamoDbHelper.attributeFromObject(record.getUtcTime()));
            item.put("accuracy", DynamoDbHelper.attributeFromObject(record.getAccuracy()));
            item.put("speed", DynamoDbHelper.attributeFromObject(record.getSpeed()));

            // Mapping entries become extra attributes named by their key. Entries with a null or
            // empty value are left out. A key equal to one of the fixed names above replaces that
            // attribute, because item.put overwrites.
            Map StringSerializableMap = record.getDataMapping();
            if (StringSerializableMap != null && !StringSerializableMap.isEmpty()) {
                Iterator it = StringSerializableMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> pair = (Map.Entry) it.next();
                    String key = pair.getValue();
                    if (key != null && !key.isEmpty()) {
                        item.put(pair.getKey(), DynamoDbHelper.attributeFromObject(pair.getValue()));
                    }
                }
            }
            PutRequest putRequest = new PutRequest().withItem(item);
            writeRequests.add(new WriteRequest(putRequest));
        }

        AwsWrapper.FailedBatch failedBatch = AwsWrapper.get().batchWriteToDynamoTable(tableName, writeRequests);
        if (failedBatch != null) {
            Throwable ex = failedBatch.getException();
            Timber.e(ex, "batchWriteToDynamoTable: " + ex.getMessage());
            return null;
        }
        return records;
    }

    public boolean syncLocationToDynamoTable(Context context) {
        // A call made while another sync runs returns true without syncing anything. A true result
        // therefore does not mean this call sent the records.
        if (!isSyncInProgress.compareAndSet(false, true)) {
            // sync is already in progress
            return true;
        }
        boolean success = true;
        GeotrackingLocationHelper locationHelper = new GeotrackingLocationHelper(context);
        try {
            // These records are used only for their table name, and null names are skipped.
            List<GeotrackingLocationRecord> locationTables = locationHelper.getCollectedDynamoTableNameIn();
            for (GeotrackingLocationRecord record : locationTables) {
                String tableName = record.getDynamoTableName();
                if (tableName == null) {
                    continue;
                }
                //divide into batches of no more than 25 records
                List<List<GeotrackingLocationRecord>> batches = Lists.partition(locationHelper.getCollectedLocationsForTable(tableName), 25);
                for (List<GeotrackingLocationRecord> batch : batches) {
                    List<GeotrackingLocationRecord> successRecords = sendLocationToDynamoTable(tableName, batch);
                    if (successRecords != null) {
                        // if sending fails, successRecords is null -
                        // don't remove anything from locationHelper database - we'll try again later
                        locationHelper.remove(successRecords);
                    }
                }
            }

        } catch (Exception e) {
            // Any exception ends the whole sync, including batches not yet sent. Those records
            // stay in the database.
            success = false;
            Timber.e(e, "On retreiving collected coordinates ");
        } finally {
            locationHelper.close();
        }
        // Releases the flag so that the next call can sync.
        isSyncInProgress.set(false);
        return success;
    }

}
