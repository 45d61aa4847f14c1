package com.solrafen.snappii.interfaces;

public interface AsyncHandler<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
