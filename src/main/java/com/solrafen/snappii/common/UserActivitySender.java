package com.solrafen.snappii.common;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.network.NewSnappiiRequestor;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Reports what the user does (a button or tab opened, a custom login) to the server's activity log
 * through the request processor's postActions.
 */
public class UserActivitySender {

    public static void sendActivity(String action, String controlId) {
        try {
            if (SnappiiApplication.getConfig() == null) {
                return;
            }
            JSONObject item = new JSONObject();
            item.put("action", action);
            item.put("controlId", controlId);
            item.put("time", System.currentTimeMillis());
            JSONArray actions = new JSONArray().put(item);
            NewSnappiiRequestor.getSharedInstance().postActions(actions.toString(),
                    SnappiiApplication.getInstance().getUserInfo().getID());
        } catch (Exception e) {
            Timber.e(e, "sendActivity");
        }
    }
}
