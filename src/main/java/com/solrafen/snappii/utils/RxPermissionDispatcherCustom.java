/*
 * Treats every permission as dangerous by overriding the base dispatcher's check to return true,
 * whatever permission is passed.
 */
package com.solrafen.snappii.utils;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

public class RxPermissionDispatcherCustom extends RxPermissionDispatcher {
    public RxPermissionDispatcherCustom(RxPermissionDispatcherActivity activity) {
        super(activity);
    }

    @Override
    protected boolean isDangerousPermission(String permission) {
        return true;
    }
}
