/*
 * Base for scan coordinators: scanners push progress increments and per-type results here. It
 * smooths the shown percentage and passes events to the listener list a subclass supplies. A scan
 * counts as finished when the number of reportItem calls equals getMaxProgress; that notifies
 * onScanFinished and clears the listeners. stop instead signals cancel, clears the listeners and
 * blocks further progress and reports.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * 扫描管理器
 */
public abstract class TrashHandler {
    private static final String TAG = "TrashHandler";
    private int progress = 0;
    private int shownProgress = 0;
    /**
     * Base count of consecutive zero-increment updates allowed before the shown progress is nudged
     * up.
     */
    private static final int BASE_IDLE_LIMIT = 1000;
    private int idleLimit;
    private int idleTicks = 0;
    private int itemCount = 0;
    private String[] scanPaths;
    private long lastUpdate;

    protected TrashType[] types;
    protected boolean stopRequested = false;
    protected Context context;

    protected abstract int getMaxProgress();

    /**
     * 注册扫描监听器
     *
     * @param listener
     */
    protected abstract void addListener(ScanListener listener);

    public abstract TrashData getProgressTracker();

    protected abstract List<ScanListener> getListeners();

    public TrashHandler(Context context, TrashType[] types) {
        this.context = context;
        this.types = types;
    }


    /**
     * Storage paths are looked up once and cached for this handler.
     */
    protected String[] getScanPaths() {
        if (scanPaths == null) {
            scanPaths = TrashUtils.getStoragePaths(context);
        }
        return scanPaths;
    }

    protected void updateProgress(int inc, String path) {

        if (RuntimeFlags.enabled) {
            Log.d(TAG, "updateProgress mStopRequested:" + stopRequested + ",mCurShowProgress:" + shownProgress);
        }
        if (stopRequested) {
            return;
        }
        // Real progress adds up the increments and is capped at 100; 60 + 50 gives 100.
        progress += inc;
        if (progress > 100) {
            progress = 100;
        }
        if (inc == 0) {
            idleTicks++;
        } else {
            idleTicks = 0;
        }

        // The idle limit is 1000 while the shown value is below 70 and 2000 from 70 to 84. From 85
        // on, the last value set stays in force.
        if (shownProgress < 70) {
            idleLimit = BASE_IDLE_LIMIT;
        } else if (shownProgress < 85) {
            idleLimit = BASE_IDLE_LIMIT * 2;
        }
        //假如没有进度变化的次数超过了idleLimit，且显示进度低于92%，则强制增加显示进度
        if (idleTicks > idleLimit && shownProgress < 92) {
            idleTicks = 0;
            shownProgress++;
        } else if (shownProgress < progress) {
            //假如showned小于实际的
            shownProgress = progress;
        }
        if (shownProgress > 100) {
            shownProgress = 100;
        }

        if (RuntimeFlags.enabled) {
            Log.d(TAG, "scanlisteners:" + getListeners());
        }
        if (getListeners() != null) {
            for (ScanListener listener : getListeners()) {
                if (listener != null) {
                    listener.onScanProgress(path, shownProgress, getProgressTracker().getTotalSize());
                }
            }
        }
    }

    /**
     * Resets only the counters and the stop flag; listeners and cached paths stay.
     */
    private void resetState() {
        progress = 0;
        shownProgress = 0;
        idleTicks = 0;
        itemCount = 0;
        stopRequested = false;
    }

    /**
     * 结束扫描。通知各个扫描监听器
     */
    protected void finishScan() {
        if (getListeners() != null) {
            for (ScanListener listener : getListeners()) {
                if (listener != null) {
                    listener.onScanReset();
                }
            }
        }
        resetState();
    }

    protected void reportItem(TrashType type, long size) {
        if (stopRequested) {
            return;
        }
        // itemCount rises even without listeners, but completion is checked only when a list
        // exists. With three scanners, the third report triggers notifyFinished.
        itemCount++;
        if (getListeners() != null) {
            for (ScanListener listener : getListeners()) {
                if (listener != null) {
                    listener.onItemScanned(type, size);
                }
            }
            if (itemCount == getMaxProgress()) {
                notifyFinished();
            }
        }
    }

    protected void notifyFinished() {
        if (getListeners() != null) {
            for (ScanListener listener : getListeners()) {
                if (listener != null) {
                    listener.onScanFinished();
                }
            }
            // After clearing, later progress and reports reach no one until a listener is added
            // again.
            getListeners().clear();
        }
    }

    protected void stop() {
        stopRequested = true;
        if (getListeners() != null) {
            for (ScanListener listener : getListeners()) {
                if (listener != null) {
                    listener.onScanCancelled();
                }
            }
            getListeners().clear();
        }
    }
}
