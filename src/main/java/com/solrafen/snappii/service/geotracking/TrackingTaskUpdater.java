/*
 * Keeps the running tracking tasks keyed by data source id, along with the state listeners
 * registered per id. Adding or removing a task posts onStateChanged(true) or onStateChanged(false)
 * to every listener registered under that task's id. Delivery happens on the handler given at
 * construction. Listener lists are copy-on-write, so a delivery in progress is unaffected by
 * registrations made while it iterates.
 */
package com.solrafen.snappii.service.geotracking;

import android.os.Handler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class TrackingTaskUpdater {
    /**
     * Maps an id to a CopyOnWriteArrayList of ServiceCallback. addTask and removeTask look
     * listeners up by the task's data source id.
     */
    private final Map receivers;
    private final Map tasks;
    private final Handler mainHandler;

    TrackingTaskUpdater(Handler mainHandler) {
        this.receivers = new ConcurrentHashMap();
        this.tasks = new HashMap();
        this.mainHandler = mainHandler;
    }

    void addTask(TrackingTask task) {
        tasks.put(task.getDataSourceId(), task);
        notifyUpdateState(task.getDataSourceId(), true);
    }

    void clearCallbacks() {
        receivers.clear();
    }

    void clearTasks() {
        tasks.clear();
    }

    boolean containsTask(String id) {
        return tasks.containsKey(id);
    }

    TrackingTask getTask(String id) {
        return (TrackingTask) tasks.get(id);
    }

    /**
     * A read-only view that still reflects later adds and removes.
     */
    Map getTasks() {
        return Collections.unmodifiableMap(tasks);
    }

    boolean hasNoTasks() {
        return tasks.isEmpty();
    }

    /**
     * Does nothing when no listener is registered for the id. Otherwise the callbacks run later on
     * the handler's thread, not on the caller's.
     */
    void notifyUpdateState(String controlId, boolean webTrackingEnabled) {
        final List callbacks = (List) receivers.get(controlId);
        if (callbacks != null && !callbacks.isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Iterator it = callbacks.iterator();
                    while (it.hasNext()) {
                        ((ServiceCallback) it.next()).onStateChanged(webTrackingEnabled);
                    }
                }
            });
        }
    }

    void registerCallback(String controlId, ServiceCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Callback can't be null");
        }
        // Locking makes the missing-list check and the list creation one step, so two first
        // registrations for an id cannot each create a list. A callback already in the list is not
        // added twice.
        synchronized (receivers) {
            List callbacks = (List) receivers.get(controlId);
            if (callbacks == null) {
                callbacks = new CopyOnWriteArrayList();
                callbacks.add(callback);
                receivers.put(controlId, callbacks);
            } else if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    void removeTask(String id) {
        tasks.remove(id);
        notifyUpdateState(id, false);
    }

    void unregisterCallback(String controlId, ServiceCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Callbacks can't be null");
        }
        // An empty list stays in the map after its last callback is removed.
        List callbacks = (List) receivers.get(controlId);
        if (callbacks != null && !callbacks.isEmpty()) {
            callbacks.remove(callback);
        }
    }

}
