/*
 * Lazily created singleton that, once init() has run, builds MemoryStatus snapshots and kills
 * chosen app processes on tasks handed to TaskExecutor. It then reports back to weakly held
 * listeners on the main looper. startCooling uses stored CoolerPrefs readings inside a five-minute
 * window after the last cool time, and live CpuTempProvider readings outside it. The processMemory
 * and cacheMemory fields are shared by the refresh path, the notify path and the getters.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.master.booster.BoostApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MemoryBoostManager implements BoostModule, CoolerController {
    public static final long ONE_MINUTE_MS = AppConstants.ONE_MINUTE_MS;

    public static MemoryBoostManager instance;
    private double processMemory = 0;
    private double cacheMemory = 0;
    private ArrayList<WeakReference<CoolerListener>> listeners;
    private boolean refreshPending = false;
    public boolean running;
    private Handler mainHandler;
    private RefreshTask refreshTask;
    private CleanTask cleanTask;
    private CpuTempProvider cleanService;

    /**
     * Creation is guarded by the class lock, so concurrent first calls build one instance. The
     * constructor does no setup, so init() must run before addListener or the set* methods, whose
     * fields are null until then.
     */
    public static MemoryBoostManager getInstance() {
        if (instance == null) {
            synchronized (MemoryBoostManager.class) {
                if (instance == null) {
                    instance = new MemoryBoostManager();
                }
            }
        }
        return instance;
    }

    class RefreshTask implements Runnable {
        private boolean includeProcesses;
        private boolean refreshService;

        public RefreshTask(boolean includeProcesses) {
            this.includeProcesses = includeProcesses;
        }

        public void setIncludeProcesses(boolean value) {
            this.includeProcesses = value;
        }

        public void setRefreshService(boolean value) {
            this.refreshService = value;
        }

        @Override
        public void run() {
            // startCooling runs on whatever thread TaskExecutor uses; only the delivery below is
            // moved to the main looper.
            final MemoryStatus status = MemoryBoostManager.this.startCooling(includeProcesses, refreshService);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (listeners) {
                        Iterator<WeakReference<CoolerListener>> iter = listeners.iterator();
                        while (iter.hasNext()) {
                            WeakReference<CoolerListener> item = iter.next();
                            CoolerListener listener = item.get();
                            if (listener != null) {
                                listener.onResult(status);
                            }
                        }
                        // Cleared only after results have been delivered on the main thread, so
                        // any setCoolingOptions call made before then is dropped rather than
                        // queued.
                        refreshPending = false;
                    }
                }
            });
        }
    }

    class CleanTask implements Runnable {
        private List<ProcessInfo> pendingProcesses = new ArrayList<>(1);

        private CleanTask() {}

        /**
         * Replaces the pending list with value's elements; a null value leaves it empty.
         */
        public void setProcesses(List<ProcessInfo> value) {
            synchronized (pendingProcesses) {
                pendingProcesses.clear();
                if (value != null) {
                    pendingProcesses.addAll(value);
                }
            }
        }

        /**
         * Copies under the lock so that the kill loop iterates a private list while setProcesses
         * may change the shared one.
         */
        private List<ProcessInfo> snapshotProcesses() {
            List<ProcessInfo> result = new ArrayList<>();
            synchronized (pendingProcesses) {
                result.addAll(pendingProcesses);
            }
            return result;
        }

        @Override
        public void run() {
            Context context = BoostApplication.getContext();
            // cleanProcesses blocks this thread for at least 500 ms after the kills, before
            // listeners are notified.
            cleanProcesses(context, snapshotProcesses());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners();
                }
            });
            synchronized (pendingProcesses) {
                pendingProcesses.clear();
            }
        }
    }


    @Override
    public void addListener(CoolerListener listener) {
        // No duplicate check: a listener added twice is notified twice until removeListener drops
        // both entries.
        synchronized (listeners) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    @Override
    public void removeListener(CoolerListener value) {
        synchronized (listeners) {
            Iterator<WeakReference<CoolerListener>> iter = listeners.iterator();
            while (iter.hasNext()) {
                WeakReference<CoolerListener> item = iter.next();
                CoolerListener listener = item.get();
                // Also prunes entries whose listener has been garbage collected; this is the only
                // place where dead references leave the list.
                if (listener == null || listener == value) {
                    iter.remove();
                }
            }
        }
    }

    @Override
    public MemoryStatus startCooling(boolean includeProcesses, boolean refreshService) {
        // Inside the window the stored values win even when refreshService is true. Outside it
        // with refreshService false, both fields keep whatever the previous call left, starting
        // from 0.
        boolean hasCleanedBefore = this.isCooling();
        if (hasCleanedBefore) {
            processMemory = CoolerPrefs.getTemperature();
            cacheMemory = CoolerPrefs.getTemperatureDrop();
        } else if (refreshService) {
            cleanService.update();
            cacheMemory = cleanService.getTemperatureDrop();
            processMemory = cleanService.getTemperature();
        }

        List<ProcessInfo> processes;
        if (includeProcesses) {
            processes = getCleanableProcesses();
        } else {
            // This is an immutable empty list, so the status's processes cannot be added to when
            // includeProcesses was false.
            processes = Collections.emptyList();
        }

        return new MemoryStatus(processMemory, cacheMemory, hasCleanedBefore, processes);
    }

    @Override
    public void setCoolingOptions(boolean includeProcesses, boolean refreshService) {
        // Only the first call while no refresh is outstanding starts one; its two arguments are
        // then written onto the shared RefreshTask.
        if (!refreshPending) {
            refreshPending = true;
            refreshTask.setIncludeProcesses(includeProcesses);
            refreshTask.setRefreshService(refreshService);
            TaskExecutor.execute(refreshTask);
        }
    }

    @Override
    public void setAppItems(List<ProcessInfo> items) {
        // Runs cleanProcesses on the calling thread, so the caller waits through the kills and the
        // 500 ms sleep, and, unlike setSelectedAppItems, no listener is notified.
        Context context = BoostApplication.getContext();
        cleanProcesses(context, items);
    }

    @Override
    public void setSelectedAppItems(List<ProcessInfo> items) {
        cleanTask.setProcesses(items);
        TaskExecutor.execute(cleanTask);
    }

    public static void cleanProcesses(Context ctx, List<ProcessInfo> items) {
        // A null list throws NullPointerException from the for-each; an empty list only sleeps for
        // 500 ms.
        for (ProcessInfo process : items) {
            PackageUtils.killAppProcess(ctx, process.packageName);
        }
        SystemClock.sleep(500);
    }

    // True within five minutes after the last recorded cool time.
    @Override
    public boolean isCooling() {
        long nowMs = System.currentTimeMillis();
        long lastCleanTimeMs = CoolerPrefs.getLastCoolTime();
        // For example, a last cool time of 1,000,000 gives true only for now from 1,000,001 to
        // 1,299,999. With no time stored (0), the window ends 300,000 ms after the epoch, so the
        // result is false.
        return nowMs > lastCleanTimeMs && nowMs < lastCleanTimeMs + 5 * ONE_MINUTE_MS;
    }

    @Override
    public int getProgress() {
        return (int) this.cacheMemory;
    }

    @Override
    public int getState() {
        // The sum is truncated toward zero; for example, 3.7 + 2.6 = 6.3 gives 6.
        return (int) (this.processMemory + this.cacheMemory);
    }

    @Override
    public int getResultCode() {
        // Returns 0 when no cool time is stored, 2 inside the five-minute window and 1 after it.
        return CoolerPrefs.getLastCoolTime() == 0 ? 0 : isCooling() ? 2 : 1;
    }

    @Override
    public void init() {
        this.cleanService = (CpuTempProvider) ServiceLocator.getInstance().getService(CpuTempProvider.class);
        Context context = BoostApplication.getContext();
        this.mainHandler = new Handler(context.getMainLooper());
        this.cleanTask = new CleanTask();
        this.refreshTask = new RefreshTask(true);
        // Calling init again replaces this list, dropping every registered listener, and also
        // creates new tasks and a new handler.
        this.listeners = new ArrayList<>();
        this.running = true;
    }

    @Override
    public void release() {

    }

    public void setRunning(boolean value) {
        this.running = value;
    }

    public boolean isRunning() {
        return this.running;
    }

    private void notifyListeners() {
        synchronized (listeners) {
            Iterator<WeakReference<CoolerListener>> iter = listeners.iterator();
            while (iter.hasNext()) {
                WeakReference<CoolerListener> item = iter.next();
                CoolerListener listener = item.get();
                if (listener != null) {
                    // Passes cacheMemory first and processMemory second.
                    listener.onProgress(cacheMemory, processMemory);
                }
            }
        }
    }

    private List<ProcessInfo> getCleanableProcesses() {
        return AccelerateHelper.collectRunningProcesses(false, (byte) 2);
    }

}
