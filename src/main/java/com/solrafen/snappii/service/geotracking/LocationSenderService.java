/*
 * Background worker started with one of two actions. "actionWrite" uploads stored locations
 * through TrackingSynchronizer when the device is online. "actionClose" does the same upload and
 * then marks the geotracking session closed in the data source.
 */
package com.solrafen.snappii.service.geotracking;

import android.app.IntentService;
import android.content.Intent;

import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.utils.Utils;

import timber.log.Timber;

public class LocationSenderService extends IntentService {

    private final static String TAG = LocationSenderService.class.getSimpleName();

    public LocationSenderService() {
        super(TAG);
    }

    /**
     * Builds the update that closes the session for this data source and date and sends it through
     * DataSourceManager. Any failure is only logged.
     */
    private void closeSessionId(String sessionId, String block_date, int dataSourceId) {
        try {
            UpdateDataQuery updateQuery = DataSourceUtils.getCloseActiveGeotrackingSessionQuery(dataSourceId, block_date, sessionId);
            DataSourceManager.getInstance().update(updateQuery);
        } catch (Exception e) {
            Timber.e(e, "close sessionId = %s", sessionId);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.d("Started");
        String actionName = intent.getAction();
        // A switch on a null String throws NullPointerException, so a missing action becomes ""
        // and falls to default.
        if (actionName == null) {
            actionName = "";
        }
        boolean forceSynchronize = false;
        switch (actionName) {
            // Falls through into "actionWrite", so closing a session first uploads pending
            // locations.
            case "actionClose":
                forceSynchronize = true;
            case "actionWrite":
                if (Utils.isConnected()) {
                    TrackingSynchronizer.get().syncLocationToDynamoTable(this);
                } else {
                    Timber.i("Cannot send coordinates. There is no connection to internet");
                }
                // The session is closed only when all three extras are present. dataSourceId
                // arrives as a String and is parsed to int here.
                if (forceSynchronize && intent.hasExtra("sessionId") && intent.hasExtra("startTime") && intent.hasExtra("dataSourceId")) {
                    closeSessionId(intent.getStringExtra("sessionId"), intent.getStringExtra("startTime"), Integer.parseInt(intent.getStringExtra("dataSourceId")));
                }
                break;
            default:
                Timber.e("Can't has action");
        }
    }
}
