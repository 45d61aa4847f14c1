package com.solrafen.snappii.imageloader;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads the image of one state of a view whose background is a {@link StateListDrawable} (a yes/no input's two
 * images). Several targets load into one view, so each keeps its request itself, under its own id, instead of in
 * the view's tag.
 */
public class StateListDrawableTarget extends ViewTarget<View, Drawable> {
    private final int[] stateSet;
    private final int id;
    private Request request;

    public StateListDrawableTarget(View view, int[] stateSet, int id) {
        super(view);
        this.stateSet = stateSet;
        this.id = id;
    }

    @Override
    public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
        Drawable background = view.getBackground();
        if (background instanceof StateListDrawable) {
            ((StateListDrawable) background).addState(stateSet, resource);
            background.setState(view.getDrawableState());
            background.invalidateSelf();
            view.invalidate();
        }
    }

    @Override
    public void setRequest(@Nullable Request request) {
        this.request = request;
    }

    @Nullable
    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public String toString() {
        return "StateListDrawableTarget " + id;
    }
}
