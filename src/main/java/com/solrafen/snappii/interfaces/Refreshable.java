package com.solrafen.snappii.interfaces;

public interface Refreshable {
    void refresh();
}
