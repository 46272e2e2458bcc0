/*
 * Publishes one process-wide Lifecycle derived from all activities, by counting started and
 * resumed activities. ON_START and ON_RESUME go out when the first activity starts or resumes.
 * ON_PAUSE and ON_STOP wait 700 ms after the last pause, so a quick switch between activities
 * emits nothing. init must run once before events can flow.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

public class ProcessLifecycle implements LifecycleOwner {

    // 最后一个Activity暂停后，延迟分发ON_PAUSE/ON_STOP的时间
    @VisibleForTesting
    static final long DISPATCH_DELAY_MS = 700;

    private static final ProcessLifecycle INSTANCE = new ProcessLifecycle();

    private Handler handler;

    // 已启动的Activity数量
    private int startedCount = 0;

    // 已恢复的Activity数量
    private int resumedCount = 0;

    // 为true时, 下一次resume需要分发ON_RESUME
    private boolean resumeNeeded = true;

    // 为true时, 下一次start需要分发ON_START
    private boolean stopNeeded = true;

    private final LifecycleRegistry registry = new LifecycleRegistry(this);

    /**
     * Each dispatch re-checks its own counter, so an activity that started or resumed during the
     * delay suppresses the matching event.
     */
    private Runnable delayedPauseStop = new Runnable() {
        @Override
        public void run() {
            dispatchPause();
            dispatchStop();
        }
    };

    /**
     * Start and resume arrive through ActivityTracker, while pause and stop come from the
     * Application callbacks registered in attach.
     */
    private ActivityTracker.TrackerListener activityCallbacks = new ActivityTracker.TrackerListener() {
        @Override
        public void onStart2() {
            ProcessLifecycle.this.onActivityStarted();
        }

        @Override
        public void onResume2() {
            ProcessLifecycle.this.onActivityResumed();
        }

        @Override
        public void onCreate() {
        }
    };

    private ProcessLifecycle() {
    }


    public static LifecycleOwner get() {
        return INSTANCE;
    }


    public static void init(Context context) {
        INSTANCE.attach(context);
    }

    void onActivityStarted() {
        startedCount++;
        if (startedCount == 1 && stopNeeded) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            stopNeeded = false;
        }
    }

    /**
     * A resume that arrives before the delayed pause has run finds resumeNeeded still false and
     * cancels the runnable, so no ON_PAUSE/ON_RESUME pair is sent.
     */
    void onActivityResumed() {
        resumedCount++;
        if (resumedCount == 1) {
            if (resumeNeeded) {
                registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
                resumeNeeded = false;
            } else {
                handler.removeCallbacks(delayedPauseStop);
            }
        }
    }

    void activityPaused() {
        resumedCount--;
        if (resumedCount == 0) {
            handler.postDelayed(delayedPauseStop, DISPATCH_DELAY_MS);
        }
    }

    /**
     * Sends ON_STOP here only if pause was already dispatched. Example: the last activity pauses
     * at 0 ms and stops at 100 ms, so this check sees resumeNeeded false and the runnable sends
     * ON_PAUSE then ON_STOP at 700 ms.
     */
    void activityStopped() {
        startedCount--;
        dispatchStop();
    }

    private void dispatchPause() {
        if (resumedCount == 0) {
            resumeNeeded = true;
            registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        }
    }

    private void dispatchStop() {
        if (startedCount == 0 && resumeNeeded) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            stopNeeded = true;
        }
    }

    /**
     * Must run on a thread with a Looper, since new Handler() binds to the calling thread's
     * Looper. ON_CREATE is dispatched before any activity callback.
     */
    void attach(Context context) {
        handler = new Handler();
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        Application app = (Application) context.getApplicationContext();

        app.registerActivityLifecycleCallbacks(new ActivityCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityTracker.install(activity);
                ActivityTracker.get(activity).setCallbacks(activityCallbacks);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activityPaused();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityStopped();
            }
        });
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
