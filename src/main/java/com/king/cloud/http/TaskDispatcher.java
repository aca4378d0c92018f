package com.king.cloud.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs submitted NetworkTasks on a small pool of background threads, in submission order per
 * thread; the listener of each task is called on the worker thread.
 */
public class TaskDispatcher {
    private static final int THREADS = 2;

    private final ExecutorService executor;

    public TaskDispatcher() {
        this.executor = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "TaskDispatcher");
                t.setDaemon(true);
                return t;
            }
        });
    }

    public void submit(final NetworkTask task) {
        if (task == null)
            return;
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });
    }
}
