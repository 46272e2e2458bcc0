/*
 * Runs the wrapped task and logs two cases against a stack trace captured at construction: an
 * exception or error thrown by the task, which is rethrown, and a run that takes longer than one
 * second.
 */
package app.util;

import android.os.SystemClock;
import android.util.Log;

/**
 * Wraps a task in debug builds: logs slow runs and failures with the stack that submitted the task.
 */
public class DebugRunnable implements Runnable {
    private static final String TAG = "DebugRunnable";
    private static final long SLOW_TASK_MS = 1000;

    private final Runnable runnable;
    private final Throwable submitTrace;

    public DebugRunnable(Runnable runnable) {
        this.runnable = runnable;
        // Created here rather than in run, so the trace shows the stack of the code that built the
        // wrapper, not the worker thread's stack.
        this.submitTrace = new Throwable("submitted here");
    }

    @Override
    public void run() {
        long start = SystemClock.elapsedRealtime();
        try {
            runnable.run();
        } catch (RuntimeException | Error e) {
            Log.e(TAG, "task failed: " + e, submitTrace);
            throw e;
        } finally {
            long elapsed = SystemClock.elapsedRealtime() - start;
            if (elapsed > SLOW_TASK_MS) {
                Log.w(TAG, "slow task " + runnable + ": " + elapsed + " ms", submitTrace);
            }
        }
    }
}
