package app.util;

import android.os.Handler;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.support.annotation.NonNull;

/**
 * Dispatch lifecycle events.
 */
public class LifecycleDispatcher {
    private final Handler handler;
    private final LifecycleRegistry registry;
    private EventTask pendingTask;

    /**
     * Creates an instance associated with given {@code owner}.
     *
     * @param owner a provider of {@link Lifecycle}
     */
    public LifecycleDispatcher(@NonNull LifecycleOwner owner) {
        registry = new LifecycleRegistry(owner);
        handler = new Handler();
    }

    private void dispatchEvent(Lifecycle.Event event) {
        // Runs the still-queued previous event now, so events reach the registry in call order
        // even though each is posted at the queue front.
        if (pendingTask != null) {
            pendingTask.run();
        }
        // Only the latest task is tracked; earlier ones have run or are flagged executed, so their
        // queued copies do nothing.
        pendingTask = new EventTask(registry, event);
        // Add lifecycle event at front of the queue
        // any incoming event should be handled before anything else
        handler.postAtFrontOfQueue(pendingTask);
    }

    /**
     * Dispatches {@link Lifecycle.Event#ON_CREATE ON_CREATE} event.
     */
    public void onCreate() {
        dispatchEvent(Lifecycle.Event.ON_CREATE);
    }

    /**
     * Dispatches {@link Lifecycle.Event#ON_START ON_START} event.
     */
    public void onStart() {
        dispatchEvent(Lifecycle.Event.ON_START);
    }

    /**
     * Dispatches {@link Lifecycle.Event#ON_START ON_START} event.
     */
    public void onRestart() {
        // A restart is reported as another ON_START.
        dispatchEvent(Lifecycle.Event.ON_START);
    }

    /**
     * Dispatches {@link Lifecycle.Event#ON_STOP ON_STOP} & {@link Lifecycle.Event#ON_DESTROY ON_DESTROY} events.
     */
    public void onDestroy() {
        // ON_STOP is run synchronously by the second dispatch before ON_DESTROY is queued.
        dispatchEvent(Lifecycle.Event.ON_STOP);
        dispatchEvent(Lifecycle.Event.ON_DESTROY);
    }

    /**
     * Returns {@link Lifecycle} that dispatcher works with
     * @return {@link Lifecycle} that dispatcher works with
     */
    public Lifecycle getLifecycle() {
        return registry;
    }

    static class EventTask implements Runnable {
        private final LifecycleRegistry registry;
        final Lifecycle.Event event;
        private boolean executed = false;

        EventTask(@NonNull LifecycleRegistry registry, Lifecycle.Event event) {
            this.registry = registry;
            this.event = event;
        }

        @Override
        public void run() {
            // The flag makes the task run once, whether first called directly or from the handler
            // queue.
            if (!executed) {
                registry.handleLifecycleEvent(event);
                executed = true;
            }
        }
    }
}
