package com.solrafen.snappii.application.activityresultbus;

import com.solrafen.snappii.ui.view.SBundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Carries activity results to the views that started the activities: a view gets a request code
 * for its bundle, the activity's result fills the bundle, and the form hands the finished
 * bundles to its views when it resumes.
 */
public class ActivityResultBus {
    private static final int FIRST_REQUEST_CODE = 1000;
    private static final int LAST_REQUEST_CODE = 0x7fff;
    private static final ActivityResultBus INSTANCE = new ActivityResultBus();

    private final Map<Integer, SBundle> waiting = new LinkedHashMap<>();
    private final Map<Integer, SBundle> finished = new LinkedHashMap<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;

    public static ActivityResultBus getInstance() {
        return INSTANCE;
    }

    public synchronized void clearFinishedResults() {
        finished.clear();
    }

    public synchronized int generateRequestCode(SBundle bundle) {
        int requestCode = nextRequestCode;
        nextRequestCode = requestCode == LAST_REQUEST_CODE ? FIRST_REQUEST_CODE : requestCode + 1;
        waiting.put(requestCode, bundle);
        return requestCode;
    }

    /**
     * @return the bundle waiting for the request's result (now finished), or null
     */
    public synchronized SBundle getData(int requestCode) {
        SBundle bundle = waiting.remove(requestCode);
        if (bundle != null) {
            finished.put(requestCode, bundle);
        }
        return bundle;
    }

    public synchronized Map<Integer, SBundle> getFinishedResults() {
        return new LinkedHashMap<>(finished);
    }
}
