package com.solrafen.snappii.common;

import com.solrafen.snappii.interfaces.AsyncHandler;

import timber.log.Timber;

/**
 * An AsyncHandler that logs what its subclass doesn't handle.
 */
public class BaseAsyncHandler<T> implements AsyncHandler<T> {

    @Override
    public void onError(Exception exception) {
        Timber.e(exception);
    }

    @Override
    public void onSuccess(T response) {
        Timber.d("onSuccess: %s", response);
    }
}
