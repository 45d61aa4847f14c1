package com.solrafen.snappii.interfaces;

public interface ViewLifecycleListener {
    void onDestroyView();
}
