package com.solrafen.snappii.formulas.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The background thread that formula sessions run on. One thread, so sessions run in the order
 * they were started, also when several managers share a form value (table rows).
 */
public class FormulasThreadPoolScheduler {
    private static FormulasThreadPoolScheduler instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "formulas");
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized FormulasThreadPoolScheduler getInstance() {
        if (instance == null) {
            instance = new FormulasThreadPoolScheduler();
        }
        return instance;
    }

    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
