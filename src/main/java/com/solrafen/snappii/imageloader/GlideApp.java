package com.solrafen.snappii.imageloader;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;

/**
 * Entry to the app's image loading (Glide's generated API, written by hand): the requests of a context or view.
 */
public final class GlideApp {
    private GlideApp() {
    }

    public static GlideRequests with(Context context) {
        return new GlideRequests(Glide.with(context));
    }

    public static GlideRequests with(View view) {
        return new GlideRequests(Glide.with(view));
    }
}
