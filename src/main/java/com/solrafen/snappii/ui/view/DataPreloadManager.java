package com.solrafen.snappii.ui.view;

import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SOfflineDataPreloadValue;
import com.solrafen.snappii.values.SValue;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's offline mode: whether it works on the preloaded data, and which data preloads are running. The offline
 * buttons of the forms show it; the screens that registered are told when it changes.
 */
public class DataPreloadManager {
    private static final DataPreloadManager INSTANCE = new DataPreloadManager();

    private final CopyOnWriteArrayList<OfflineStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> loadingControlIds = new HashSet<>();
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private boolean offline;
    private boolean progress;

    public interface OfflineStateChangeListener {
        void onOfflineStateChanged(boolean offline);

        void onProgressStateChanged(boolean inProgress);
    }

    public static DataPreloadManager getInstance() {
        return INSTANCE;
    }

    /** Sets the offline buttons' values of a form to the current state. */
    public static void updateValue(SFormValue formValue) {
        for (SValue value : formValue.getValues()) {
            if (value instanceof SOfflineDataPreloadValue) {
                SOfflineDataPreloadValue preloadValue = (SOfflineDataPreloadValue) value;
                preloadValue.setChecked(INSTANCE.offline);
                preloadValue.setLoadingInProgress(INSTANCE.progress);
                preloadValue.setEmpty(false);
            }
        }
    }

    public boolean isOffline() {
        return offline;
    }

    public void changeOfflineState() {
        offline = !offline;
        for (OfflineStateChangeListener listener : listeners) {
            listener.onOfflineStateChanged(offline);
        }
    }

    public void setProgressState(boolean inProgress) {
        progress = inProgress;
        for (OfflineStateChangeListener listener : listeners) {
            listener.onProgressStateChanged(inProgress);
        }
    }

    public synchronized boolean getProgressStateByControlId(String controlId) {
        return loadingControlIds.contains(controlId);
    }

    public synchronized void setProgressStateByControlId(boolean loading, String controlId) {
        if (loading) {
            loadingControlIds.add(controlId);
        } else {
            loadingControlIds.remove(controlId);
        }
    }

    public void addSubscription(Disposable disposable) {
        subscriptions.add(disposable);
    }

    public void registerStateChangedListener(OfflineStateChangeListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregisterStateChangedListener(OfflineStateChangeListener listener) {
        listeners.remove(listener);
    }
}
