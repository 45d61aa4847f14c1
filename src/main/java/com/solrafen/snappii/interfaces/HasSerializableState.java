package com.solrafen.snappii.interfaces;

import java.io.Serializable;

public interface HasSerializableState {
    Serializable getState();

    void loadState(Serializable state);
}
