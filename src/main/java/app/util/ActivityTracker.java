/*
 * Attaches a headless fragment to an Activity so that the fragment's own lifecycle callbacks can
 * be passed on to the host. install adds it once under a fixed tag, get finds it again, and
 * setCallbacks wires one TrackerListener. On create, start and resume the listener is told first
 * and then the matching Lifecycle event is pushed; pause, stop and destroy only push the event.
 * Events go to the registry that a ScopedProvider host returns, or else to the host's
 * LifecycleRegistry.
 */
package app.util;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.RestrictTo;

/**
 * Internal class, which dispatches Lifecycle changes from {@link Activity}
 * Fragment 追加到了Activity，在 onCreate onStart onResume 时额外通知回调
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ActivityTracker extends Fragment {

    /**
     * install and get share this tag, so a second install finds the existing fragment and adds
     * nothing.
     */
    private static final String TAG = "app.util.ActivityTracker.tracker_fragment_tag";
    /**
     * Cleared in onDestroy, so a listener never outlives the fragment.
     */
    private TrackerListener callbacks; // 事件代理

    interface TrackerListener {
        void onCreate();
        void onStart2();
        void onResume2();
    }

    public static void install(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        if (manager.findFragmentByTag(TAG) == null) {
            manager.beginTransaction().add(new ActivityTracker(), TAG).commit();
            // Runs the add transaction now instead of later, so get can find the fragment as soon
            // as install returns.
            manager.executePendingTransactions();
        }
    }

    static ActivityTracker get(Activity activity) {
        return (ActivityTracker) activity.getFragmentManager().findFragmentByTag(TAG);
    }

    private void dispatchCreate(TrackerListener listener) {
        if (listener != null) {
            listener.onCreate();
        }
    }

    private void dispatchStart(TrackerListener listener) {
        if (listener != null) {
            listener.onStart2();
        }
    }

    private void dispatchResume(TrackerListener listener) {
        if (listener != null) {
            listener.onResume2();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener hears onCreate before the ON_CREATE event is pushed, and onStart and
        // onResume keep the same order.
        dispatchCreate(callbacks);
        dispatchLifecycle(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        dispatchStart(callbacks);
        dispatchLifecycle(Lifecycle.Event.ON_START);
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchResume(callbacks);
        dispatchLifecycle(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchLifecycle(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        dispatchLifecycle(Lifecycle.Event.ON_STOP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dispatchLifecycle(Lifecycle.Event.ON_DESTROY);
        // Dropped only after ON_DESTROY has been pushed.
        callbacks = null;
    }

    private void dispatchLifecycle(Lifecycle.Event event) {
        Activity activity = getActivity();
        // A ScopedProvider host takes the event and returns early. Any other host gets it only
        // when its lifecycle is a LifecycleRegistry; otherwise the event is dropped without
        // notice.
        if (activity instanceof ScopedProvider) {
            ((ScopedProvider) activity).get().handleLifecycleEvent(event);
            return;
        }
        if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            if (lifecycle instanceof LifecycleRegistry) {
                ((LifecycleRegistry) lifecycle).handleLifecycleEvent(event);
            }
        }
    }

    void setCallbacks(TrackerListener callbacks) {
        this.callbacks = callbacks;
    }

}
