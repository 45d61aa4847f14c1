package com.solrafen.snappii.application.configloader;

import com.solrafen.snappii.application.live.LiveServerConfigProvider;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.network.NewSnappiiRequestor;

/**
 * The config of a customized app's branch from the server, loaded for its user.
 */
public class BranchedServerConfigProvider extends LiveServerConfigProvider {
    private final UserLoginInfo userInfo;

    public BranchedServerConfigProvider(NewSnappiiRequestor requestor, long appId, String iTunesVersion, UserLoginInfo userInfo, int branch) {
        super(requestor, appId, iTunesVersion, true, branch);
        this.userInfo = userInfo;
    }

    @Override
    protected int getUserId() {
        return userInfo != null ? userInfo.getID() : -1;
    }
}
