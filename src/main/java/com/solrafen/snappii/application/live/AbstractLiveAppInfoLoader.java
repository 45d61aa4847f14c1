/*
 * Fetches app info for a live app and stores it on the shared LiveAppModule. The request command
 * is built from the signed-in user's ID and the app ID that the subclass chooses, and the
 * inherited getAppInfo does the fetching and parsing. The module supplies both the requestor and
 * the user credentials, so it must be ready before loadAppInfo runs.
 */
package com.solrafen.snappii.application.live;

import com.solrafen.snappii.application.AbstractAppInfoLoader;
import com.solrafen.snappii.application.AppInfo;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.commands.GetAppInfoCommand;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;

abstract class AbstractLiveAppInfoLoader extends AbstractAppInfoLoader {

    private LiveAppModule appModule;

    AbstractLiveAppInfoLoader(LiveAppModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public GetAppInfoCommand createAppInfoCommand() {
        int userId = getUserInfo().getID();
        long appId = getAppId();
        return new GetAppInfoBuilder(appId, userId).build();
    }


    abstract long getAppId();


    @Override
    protected String getAppKey() {
        // The key joins the user ID and the app ID, e.g. user 7 and app 1234 give "7_1234", so
        // each user and app pair gets its own key.
        return getUserInfo().getID() + "_" + getAppId();
    }


    protected LiveAppModule getAppModule() {
        return appModule;
    }

    @Override
    protected NewSnappiiRequestor getRequestor() {
        return appModule.getRequestor();
    }


    protected UserLoginInfo getUserInfo() {
        return appModule.getUserCredentialsProvider().getUserInfo();
    }

    @Override
    public void loadAppInfo() throws SnappiiApiException {
        AppInfo appInfo = getAppInfo();
        appModule.setAppInfo(appInfo);
    }

}
