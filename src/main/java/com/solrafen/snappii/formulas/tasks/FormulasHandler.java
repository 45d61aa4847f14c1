package com.solrafen.snappii.formulas.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

/**
 * Runs calculation work and hands its result back to the thread that asked for it. A caller with a
 * looper (the UI) gets the work done on the scheduler and the result posted to its looper; a caller
 * without one (a worker thread), or a handler without a scheduler, gets both done at once, so the
 * results are there when the call returns.
 */
public class FormulasHandler {
    private final FormulasThreadPoolScheduler scheduler;
    private final AtomicInteger generation = new AtomicInteger();

    public FormulasHandler(FormulasThreadPoolScheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * Drops the results of the work started so far.
     */
    public void cancel() {
        generation.incrementAndGet();
    }

    /**
     * @return true when the work runs in the background, false when it was done at once
     */
    public boolean execute(final Runnable work, final Runnable onResult) {
        final Looper looper = Looper.myLooper();
        if (scheduler == null || looper == null) {
            work.run();
            onResult.run();
            return false;
        }
        final int started = generation.get();
        final Handler handler = new Handler(looper);
        scheduler.submit(() -> {
            if (started != generation.get()) {
                return;
            }
            try {
                work.run();
            } catch (RuntimeException e) {
                Timber.e(e);
            }
            handler.post(() -> {
                if (started == generation.get()) {
                    onResult.run();
                }
            });
        });
        return true;
    }
}
