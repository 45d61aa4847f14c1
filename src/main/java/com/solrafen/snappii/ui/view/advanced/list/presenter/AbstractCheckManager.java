/*
 * Base for check managers, adding an abstract per-item hash-code hook.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

public abstract class AbstractCheckManager implements CheckManager {

    protected AbstractCheckManager() {
    }

    public abstract int getItemHashCode(Object item);
}
