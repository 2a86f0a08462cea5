package jiguang.chat.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the chat module's work off the main thread.
 */
public class ThreadUtil {
    /**
     * One worker thread, so tasks run one at a time in the order given.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void runInThread(Runnable task) {
        executor.execute(task);
    }
}
