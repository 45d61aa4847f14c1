package com.solrafen.snappii.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.commands.GetAppInfoCommand;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Fetches the app info from the server and keeps the last one per app key, so that the app also
 * starts when the server can't be reached. Errors that the server answers are not hidden.
 */
public abstract class AbstractAppInfoLoader implements AppInfoLoader {

    protected abstract GetAppInfoCommand createAppInfoCommand();

    protected abstract AppInfo fromJson(String json);

    protected abstract String getAppKey();

    protected abstract NewSnappiiRequestor getRequestor();

    protected abstract String toJson(AppInfo appInfo);

    private SharedPreferences getPreferences() {
        return SnappiiApplication.getContext().getSharedPreferences("app_info", Context.MODE_PRIVATE);
    }

    protected AppInfo getAppInfo() throws SnappiiApiException {
        String key = "appInfo_" + getAppKey();
        try {
            String response = getRequestor().getAppInfo(createAppInfoCommand());
            if (StringUtils.isBlank(response)) {
                return null;
            }
            JsonElement info = JsonParser.parseString(response);
            for (String member : new String[]{"result", "info"}) {
                if (info.isJsonObject() && info.getAsJsonObject().has(member)) {
                    info = info.getAsJsonObject().get(member);
                }
            }
            String json = info.toString();
            AppInfo appInfo = fromJson(json);
            if (appInfo != null) {
                getPreferences().edit().putString(key, toJson(appInfo)).apply();
            }
            return appInfo;
        } catch (Exception e) {
            if (e instanceof SnappiiApiException) {
                throw (SnappiiApiException) e;
            }
            Timber.e(e, "Can not load app info, the stored one is used");
            String stored = getPreferences().getString(key, null);
            return stored == null ? null : fromJson(stored);
        }
    }
}
