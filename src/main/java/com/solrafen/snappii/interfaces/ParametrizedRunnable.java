package com.solrafen.snappii.interfaces;

public interface ParametrizedRunnable<T> {
    void run(T param);
}
