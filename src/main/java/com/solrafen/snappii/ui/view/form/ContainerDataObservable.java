package com.solrafen.snappii.ui.view.form;

import android.database.Observable;

import com.solrafen.snappii.values.SValue;

/**
 * The container views of a form, told of the values, enabled and visible states that its formulas changed.
 */
public class ContainerDataObservable extends Observable<ContainerDataObserver> {

    @Override
    public void registerObserver(ContainerDataObserver observer) {
        if (!mObservers.contains(observer)) {
            super.registerObserver(observer);
        }
    }

    public void notifyValueChanged(SValue value) {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onValueChanged(value);
        }
    }

    public void notifyEnableChanged(String controlId, boolean enabled) {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onEnableChanged(controlId, enabled);
        }
    }

    public void notifyVisibleChanged(String controlId, boolean visible) {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onVisibleChanged(controlId, visible);
        }
    }
}
