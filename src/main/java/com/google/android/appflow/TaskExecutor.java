package com.google.android.appflow;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work off the main thread and hands the result back on the main looper.
 */
public class TaskExecutor {

    private static volatile TaskExecutor instance = null;

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskExecutor() {
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "TaskExecutor-" + count.incrementAndGet());
            // Daemon threads never keep the process alive on their own.
            thread.setDaemon(true);
            return thread;
        });
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) instance = new TaskExecutor();
            }
        }
        return instance;
    }

    /**
     * Calls task on a background thread, then callback.onComplete(result) on the main thread. A
     * task that throws is logged and delivers null. A null callback only runs the task.
     */
    public void submit(Callable<?> task, TaskCallback callback) {
        executor.execute(() -> {
            Object result = null;
            try {
                result = task.call();
            } catch (Exception e) {
                AppServices.getInstance().getLogger().error("TaskExecutor", "task failed: " + e.getMessage(), e);
            }
            final Object delivered = result;
            if (callback != null) {
                mainHandler.post(() -> callback.onComplete(delivered));
            }
        });
    }

    /**
     * Receives a task's result (or null) on the main thread.
     */
    @FunctionalInterface
    public interface TaskCallback {
        void onComplete(Object result);
    }
}
