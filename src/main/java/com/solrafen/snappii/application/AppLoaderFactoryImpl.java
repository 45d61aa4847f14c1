package com.solrafen.snappii.application;

import android.content.Context;

import com.solrafen.snappii.application.live.CustomAppInfoLoader;
import com.solrafen.snappii.application.live.CustomizableAppLoader;
import com.solrafen.snappii.application.live.CustomizedAppModule;
import com.solrafen.snappii.network.NewSnappiiRequestor;

/**
 * Makes the loader of an installed app. An installed app may turn out to be a customized copy
 * (app info tells), so the customizable loader is used; without a customized app it loads like a
 * plain live app.
 */
public class AppLoaderFactoryImpl {
    public AppLoader create(Context context, NewSnappiiRequestor requestor, AppLoadRequest request) {
        CustomizedAppModule appModule = new CustomizedAppModule(context.getApplicationContext(), requestor, request);
        return new CustomizableAppLoader(appModule, new CustomAppInfoLoader(appModule));
    }
}
