package com.solrafen.snappii.utils;

import com.solrafen.snappii.interfaces.LazyView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.values.SFormValue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Collects the values of lazy views (PDF fields, chart images...) into a form value. The runnable
 * runs once every lazy view has given its value; a view that cannot give one (a PDF field placed
 * wrong) holds it back.
 */
public class LazyViewsProcessor {

    public static void process(List views, final SFormValue formValue, final Runnable afterAllUpdated) {
        List<LazyView> lazyViews = new ArrayList<>();
        if (views != null) {
            for (Object view : views) {
                if (view instanceof LazyView && view instanceof SView) {
                    lazyViews.add((LazyView) view);
                }
            }
        }
        if (lazyViews.isEmpty()) {
            if (afterAllUpdated != null) {
                afterAllUpdated.run();
            }
            return;
        }
        final AtomicInteger left = new AtomicInteger(lazyViews.size());
        for (LazyView view : lazyViews) {
            view.getLazyValue(value -> {
                if (value != null) {
                    synchronized (formValue) {
                        formValue.addControlValue(value);
                    }
                }
                if (left.decrementAndGet() == 0 && afterAllUpdated != null) {
                    Utils.callOnUIThread(afterAllUpdated);
                }
            });
        }
    }
}
