package com.solrafen.snappii.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * The image requests of a context or view (Glide's RequestManager): typed requests of the app's models, among them
 * {@link Photo}, loaded from its url with its thumbnail shown first.
 */
public class GlideRequests {
    private final RequestManager manager;

    GlideRequests(RequestManager manager) {
        this.manager = manager;
    }

    public GlideRequest<Drawable> asDrawable() {
        return new GlideRequest<>(Drawable.class, manager.asDrawable());
    }

    public GlideRequest<Bitmap> asBitmap() {
        return new GlideRequest<>(Bitmap.class, manager.asBitmap());
    }

    public GlideRequest<File> asFile() {
        return new GlideRequest<>(File.class, manager.asFile());
    }

    public GlideRequest<Drawable> load(String url) {
        return (GlideRequest<Drawable>) asDrawable().load(url);
    }

    public GlideRequest<Drawable> load(Integer resourceId) {
        return (GlideRequest<Drawable>) asDrawable().load(resourceId);
    }

    public GlideRequest<Drawable> load(Object model) {
        if (model instanceof Photo) {
            Photo photo = (Photo) model;
            GlideRequest<Drawable> request = load(photo.getUrl());
            if (photo.getThumbnailUrl() != null) {
                request.thumbnail(load(photo.getThumbnailUrl()));
            }
            return request;
        }
        return (GlideRequest<Drawable>) asDrawable().load(model);
    }

    public void clear(View view) {
        manager.clear(view);
    }

    public void clear(Target<?> target) {
        manager.clear(target);
    }
}
