package com.solrafen.snappii.interfaces;

public interface HasDefaultValue {
    String getDefaultValue();
}
