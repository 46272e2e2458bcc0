package app.util;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * Shares the app's background pool with code that takes an Executor.
 */
public final class ExecutorHolder {
    /**
     * volatile so a pool set on one thread is seen by others without locking.
     */
    private static volatile Executor executor;

    private ExecutorHolder() {
    }

    public static void setExecutor(Executor executor) {
        ExecutorHolder.executor = executor;
    }

    public static Executor getExecutor() {
        Executor current = executor;
        // The AsyncTask pool serves until a pool is set; setting null reverts to it.
        return current != null ? current : AsyncTask.THREAD_POOL_EXECUTOR;
    }
}
