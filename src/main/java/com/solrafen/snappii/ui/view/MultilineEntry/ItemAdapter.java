/*
 * Base for adapters that build row views by position and tell registered observers about full
 * refreshes or single-row removals. Subclasses supply the count, emptiness and views. The notify
 * methods fan out to observers through an Observable. A parent form value can be attached here for
 * subclasses to read.
 */
package com.solrafen.snappii.ui.view.MultilineEntry;

import android.database.Observable;
import android.view.View;
import android.view.ViewGroup;

import com.solrafen.snappii.values.SFormValue;

abstract class ItemAdapter {

    /**
     * One observable per adapter; the register and unregister methods and both notify methods all
     * go through it.
     */
    private final AdapterDataObservable mObservable = new AdapterDataObservable();

    public interface DataObserver {
        void onChanged();

        void notifyItemRemoved(int position);
    }

    public abstract int getCount();

    public abstract View getView(ViewGroup parent, int position);

    public abstract boolean isEmpty();

    public final void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }

    public final void notifyItemRemoved(int position) {
        mObservable.notifyItemRemoved(position);
    }
    public void registerAdapterDataObserver(DataObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterAdapterDataObserver(DataObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    private SFormValue parentValue;

    public void setParentValue(SFormValue parentValue) {
        this.parentValue = parentValue;
    }

    protected SFormValue getParentValue() {
        return parentValue;
    }

    public static class AdapterDataObservable extends Observable<DataObserver> {
        public void notifyChanged() {

            // Observers are called from last registered to first in both notify methods.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }

        public void notifyItemRemoved(int position) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).notifyItemRemoved(position);
            }
        }
    }

}
