/*
 * Holds one eagerly created fixed pool of three threads for the whole process. Tasks beyond three
 * wait in the pool's queue, and submit returns a Future so a caller can wait for the task or
 * cancel it.
 */
package com.norvavel.baselibrary.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Process-wide pool for background work (image saving, compression).
 */
public class ExecutorHelper {
    private static final ExecutorHelper instance = new ExecutorHelper();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    protected ExecutorHelper() {
    }

    public static ExecutorHelper getInstance() {
        return instance;
    }

    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
