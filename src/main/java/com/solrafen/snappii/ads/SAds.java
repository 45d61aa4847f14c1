/*
 * Stand-in for the app's ad service: this build has no ad network library, so banners and
 * interstitials are not shown; the calls only log what the config asks for.
 */
package com.solrafen.snappii.ads;

import android.app.Activity;
import android.view.ViewGroup;

import timber.log.Timber;

public class SAds {
    public static void destroy() {
    }

    public static void pause() {
    }

    public static void resume() {
    }

    public static void showBanner(ViewGroup parent, String adUnitId) {
        Timber.i("Ad banner %s not shown: no ad service", adUnitId);
    }

    public static void showInterstitial(Activity activity, String adUnitId) {
        Timber.i("Interstitial ad %s not shown: no ad service", adUnitId);
    }
}
