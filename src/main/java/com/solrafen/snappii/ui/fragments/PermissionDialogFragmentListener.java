/*
 * Receives true when allow is tapped and false for deny.
 */
package com.solrafen.snappii.ui.fragments;

public interface PermissionDialogFragmentListener {
    void permissionButtonAction(boolean action);
}
