package com.solrafen.snappii.utils;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

public class RxPermissionDispatcherCustom extends RxPermissionDispatcher {
    public RxPermissionDispatcherCustom(RxPermissionDispatcherActivity context) {
        super(context);
    }

    @Override
    protected boolean isDangerousPermission(String permission) {
        return true;
    }
}
