package com.solrafen.snappii.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrafen.snappii.service.OfflineSubmitService;
import com.solrafen.snappii.utils.Utils;

import timber.log.Timber;

/**
 * When the device (or the app's offline mode) goes online, sends the queued submissions.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Utils.isConnected()) {
            return;
        }
        Timber.i("Online: sending queued submissions");
        Intent service = new Intent(context, OfflineSubmitService.class);
        service.setAction(OfflineSubmitService.getOfflineSubmitIntentAction(context));
        context.startService(service);
    }
}
