package com.solrafen.snappii.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.network.exceptions.AuthenticationTokenExpiredException;
import com.solrafen.snappii.network.exceptions.SnappiiApiErrorCode;
import com.solrafen.snappii.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.concurrent.CancellationException;

import io.reactivex.Single;

import org.apache.commons.lang3.StringUtils;

/**
 * Web-service data sources in user OAuth mode need the user's sign-in at the service: the server
 * tells whether the user is signed in (verifyOAuth); if not, its sign-in page opens in the browser.
 */
public class OAuthHelper {

    private static String getAuthorizationUrl(int dataSourceId) {
        return Uri.parse(SnappiiApplication.getInstance().getProcessorUrl()).buildUpon()
                .appendQueryParameter("cmd", "authorizeOAuth")
                .appendQueryParameter("dataSourceId", String.valueOf(dataSourceId))
                .appendQueryParameter("userId", String.valueOf(SnappiiApplication.getInstance().getUserInfo().getID()))
                .appendQueryParameter("deviceId", Utils.getDeviceId())
                .build().toString();
    }

    private static boolean needsOAuth(int dataSourceId) {
        DataSource dataSource = SnappiiApplication.getConfig().getDataSourceById(dataSourceId);
        return dataSource != null && dataSource.getWebSettings() != null
                && "user".equals(dataSource.getWebSettings().getoAuthMode());
    }

    public static Single<Integer> showOAuthDialog(WeakReference<Activity> activityReference, int dataSourceId) {
        return Single.create(emitter -> new Handler(Looper.getMainLooper()).post(() -> {
            Activity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                emitter.onError(new CancellationException("No activity"));
                return;
            }
            new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setMessage(Utils.getLocalString("OAuthRegistrationMsg", "Please sign in to send your data"))
                    .setPositiveButton(Utils.getLocalString("okButton", "OK"), (dialog, which) ->
                            startOAuth(dataSourceId, activity).subscribe(emitter::onSuccess, emitter::onError))
                    .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), (dialog, which) ->
                            emitter.onError(new CancellationException("OAuth sign-in cancelled")))
                    .show();
        }));
    }

    public static Single<Integer> startOAuth(int dataSourceId, Context context) {
        if (!needsOAuth(dataSourceId)) {
            return Single.just(dataSourceId);
        }
        return Single.create(emitter -> startOAuth(dataSourceId, null, context, new AsyncHandler<String>() {
            @Override
            public void onSuccess(String result) {
                emitter.onSuccess(dataSourceId);
            }

            @Override
            public void onError(Exception e) {
                emitter.onError(e);
            }
        }));
    }

    /**
     * Succeeds when the user is signed in to the data source's service; otherwise opens the sign-in
     * page (authorizationUrl, or the server's page when null) and reports the server's message.
     */
    public static void startOAuth(int dataSourceId, String authorizationUrl, Context context, AsyncHandler<String> handler) {
        NewSnappiiRequestor.getSharedInstance().verifyOAuth(dataSourceId, new AsyncHandler<String>() {
            @Override
            public void onSuccess(String error) {
                if (StringUtils.isEmpty(error)) {
                    handler.onSuccess("");
                    return;
                }
                String url = authorizationUrl != null ? authorizationUrl : getAuthorizationUrl(dataSourceId);
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                handler.onError(new AuthenticationTokenExpiredException(SnappiiApiErrorCode.AUTHENTICATION_TOKEN_EXPIRED.getCode(), error));
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }
        });
    }
}
