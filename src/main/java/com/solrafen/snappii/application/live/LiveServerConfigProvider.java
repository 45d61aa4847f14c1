package com.solrafen.snappii.application.live;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.solrafen.snappii.application.configloader.ConfigProvider;
import com.solrafen.snappii.application.configloader.ConfigVersion;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.SyncCallResult;
import com.solrafen.snappii.network.commands.GetAppConfigCommand;
import com.solrafen.snappii.utils.Utils;

import org.apache.commons.lang3.StringUtils;

/**
 * The app's config from the server, for a branch (0 - development, 2 - production) and the store
 * version of the app; a user-specific provider also names the user it loads for.
 */
public class LiveServerConfigProvider implements ConfigProvider {
    private final NewSnappiiRequestor requestor;
    private final long appId;
    private final String iTunesVersion;
    private final boolean userSpecific;
    private final int branch;
    private ConfigVersion version;
    private boolean versionLoaded;

    public LiveServerConfigProvider(NewSnappiiRequestor requestor, long appId, String iTunesVersion, boolean userSpecific, int branch) {
        this.requestor = requestor;
        this.appId = appId;
        this.iTunesVersion = iTunesVersion;
        this.userSpecific = userSpecific;
        this.branch = branch;
    }

    protected int getUserId() {
        return -1;
    }

    @Override
    public String getConfig() throws Exception {
        GetAppConfigCommand.Builder builder = new GetAppConfigCommand.Builder(appId)
                .setITunesVersion(iTunesVersion)
                .setBranch(branch)
                .setDeviceId(Utils.getDeviceId());
        if (userSpecific) {
            builder.setUserId(getUserId());
        }
        SyncCallResult result = requestor.getAppConfigExt(builder.build());
        if (result.hasError()) {
            if (result.exception != null) {
                throw result.exception;
            }
            throw new Exception(result.errorMessage);
        }
        if (StringUtils.isBlank(result.validResponse)) {
            return "";
        }
        JsonElement answer = JsonParser.parseString(result.validResponse);
        JsonElement config = answer.isJsonObject() && answer.getAsJsonObject().has("result")
                ? answer.getAsJsonObject().get("result") : answer;
        return config.isJsonObject() ? config.toString() : "";
    }

    @Override
    public synchronized ConfigVersion getVersion() throws Exception {
        if (!versionLoaded) {
            version = requestor.getAppVersion(appId, branch);
            versionLoaded = true;
        }
        return version;
    }
}
