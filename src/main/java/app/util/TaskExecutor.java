/*
 * Holds the app's shared execution channels: a general background pool, an I/O pool, a
 * single-thread scheduler, the main-thread handler and a handler thread for internal work. init
 * must run once on the main thread before the other methods, since every channel except the
 * scheduler stays null until then. When RuntimeFlags.enabled is set, work sent anywhere but the UI
 * handler is wrapped in DebugRunnable before being queued.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static WorkerPool backgroundPool;
    private static WorkerPool ioPool;
    /**
     * Created at class load, so scheduleRepeating works even before init; with a single thread,
     * repeating tasks never run at the same time as each other.
     */
    private static ScheduledThreadPoolExecutor scheduledPool = new ScheduledThreadPoolExecutor(1);
    private static Handler uiHandler = null;
    private static HandlerThread internalThread = null;
    private static Handler internalHandler = null;

    public static void execute(Runnable runnable) {
        if (RuntimeFlags.enabled)
            backgroundPool.execute(new DebugRunnable(runnable));
        else
            backgroundPool.execute(runnable);
    }

    public static Executor getBackgroundPool() {
        return backgroundPool;
    }

    public static void postUi(Runnable runnable) {
        uiHandler.post(runnable);
    }

    public static void postUiDelayed(Runnable runnable, int delayMillis) {
        if (RuntimeFlags.enabled)
            uiHandler.postDelayed(runnable, delayMillis);
        else
            uiHandler.postDelayed(runnable, delayMillis);
    }

    public static void executeIo(Runnable runnable) {
        if (RuntimeFlags.enabled)
            ioPool.execute(new DebugRunnable(runnable));
        else
            ioPool.execute(runnable);
    }

    public static void postInternal(Runnable runnable) {
        if (RuntimeFlags.enabled)
            internalHandler.post(new DebugRunnable(runnable));
        else
            internalHandler.post(runnable);
    }

    public static void postInternalDelayed(Runnable runnable, int delayMillis) {
        if (RuntimeFlags.enabled)
            internalHandler.postDelayed(new DebugRunnable(runnable), delayMillis);
        else
            internalHandler.postDelayed(runnable, delayMillis);
    }

    public static Looper getInternalLooper() {
        return internalThread.getLooper();
    }

    public static Handler getInternalHandler() {
        return internalHandler;
    }

    // initialDelay and period are taken in the given unit.
    public static ScheduledFuture<?> scheduleRepeating(Runnable runnable, long initialDelay, long period, TimeUnit unit) {
        if (RuntimeFlags.enabled)
            return scheduledPool.scheduleAtFixedRate(new DebugRunnable(runnable), initialDelay, period, unit);
        else
            return scheduledPool.scheduleAtFixedRate(runnable, initialDelay, period, unit);
    }

    public static void init(Context context) {
        // The check ensures the no-argument Handler built below binds to the main looper, because
        // such a Handler uses the calling thread's looper.
        ThreadChecker.ensureUiThread();
        // Both arguments are 2, so the background pool gets a core size of 2 and a maximum of 10.
        int coreCount = Math.max(2, 2);
        int maxPoolSize = 10;
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
        backgroundPool = new WorkerPool(workQueue, coreCount, maxPoolSize, 0, 2);
        ExecutorHolder.setExecutor(backgroundPool);
        coreCount = Math.max(2, 2);
        maxPoolSize = 4;
        // Low-end devices cap the I/O pool at 3 threads instead of 4.
        if(DeviceInfo.isLowEndDevice(context)) {
            maxPoolSize = 3;
        }
        workQueue = new LinkedBlockingQueue<Runnable>();
        ioPool = new WorkerPool(workQueue, coreCount, maxPoolSize, 0, 4);

        uiHandler = new Handler();

        internalThread = new HandlerThread("internal");
        // NORM_PRIORITY is 5, so the internal thread runs at Java priority 4, just below normal
        // threads.
        internalThread.setPriority(Thread.NORM_PRIORITY - 1);
        internalThread.start();
        // getLooper waits until the started thread has prepared its looper before returning it.
        internalHandler = new Handler(internalThread.getLooper());
    }

    public static void quitInternal() {
        // quit drops messages still queued; after this, posts to the internal handler are not
        // delivered.
        internalThread.quit();
    }
}
