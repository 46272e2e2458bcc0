/*
 * Callback contract for a speed-up flow, reporting progress, counts, sizes, a percent and a
 * SpeedupState; implementers also expose their current state and take an ActionCallback for start
 * and completion. AccelerateHelper's clean methods call onPercent with the relative drop they
 * compute.
 */
package app.util;

public interface SpeedupListener {

    /**
     * States a speed-up flow reports through onStateChanged and exposes through getState.
     */
    enum SpeedupState {
        START,
        DETECTION,
        DETECTION_END,
        LIST_END,
        SPEEDUP,
        SPEEDUP_END,
        CLEAND,
        LODING,
        DEEP_CLEAN,
        DEEP_CLEAN_END
    }

    SpeedupState getState();

    void onProgress(int paramInt);

    void onScanned(int paramInt);

    void onSizeUpdated(long paramLong);

    void onItemCount(int paramInt);

    void onPercent(int paramInt);

    void onFinished();

    void setActionCallback(ActionCallback paramActionCallback);

    void onStateChanged(SpeedupState paramSpeedupState);

    interface ActionCallback {

    	 void onStart();
    	 
    	 void onComplete();
    }
}
