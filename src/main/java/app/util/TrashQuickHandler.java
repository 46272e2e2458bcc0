/*
 * Coordinates a quick trash scan and its cleanup. For each requested trash type it builds a
 * scanner, with the uninstalled-app and app-trash-file types sharing one file scanner. It then
 * splits a 100-point progress budget among the scanners and starts them on background threads.
 * Every scanner shares the TrashData tracker from getProgressTracker, and clean removes the
 * selected items from that same tracker before deleting them on a separate thread. Adding a
 * listener starts a scan, stopScan cancels the running scanners, and resetState and isCleaning
 * both answer false once a stop has set the cancelled flag, until the next listener is added.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrashQuickHandler extends TrashHandler {

    private static final boolean DEBUG = true;

    private static final String tag = "TrashQuickHandler";

    private static final String threadName = "TrashClean";

    /**
     * Rebuilt by each buildScanners call, in the same order as the requested types.
     */
    private List<TrashScanner2> scanners;

    private List<ScanListener> listeners = new ArrayList<ScanListener>();

    /**
     * Number of trash types the last buildScanners call actually covered; getMaxProgress reports
     * it.
     */
    private int typeCount;
    private TrashData recorder;

    /**
     * Volatile because the cleaning thread clears it while other threads read it through
     * isCleaning.
     */
    private volatile boolean cleaning = false;

    private volatile boolean cancelled = false;

    /**
     * How many trash types each scanner covers; buildScanners uses it as that scanner's weight
     * when dividing the progress budget.
     */
    private HashMap<TrashScanner2, Integer> scannerTypeCount = new HashMap<TrashScanner2, Integer>();

    /**
     * Progress points given to each scanner; together the values add up to 100.
     */
    private HashMap<TrashScanner2, Integer> scannerPercent = new HashMap<TrashScanner2, Integer>();

    /**
     * Chooses TrashScanner3 instead of TrashScanner for the shared file scanner.
     */
    private boolean useProcessMode = false;

    public TrashQuickHandler(Context context, TrashType[] types, boolean useProcessMode) {
        super(context, types);
        if (types == null || types.length == 0) {
            Log.e(tag, "TrashHandler parameter types is error!!!");
        }

        this.useProcessMode = useProcessMode;
    }

    @Override
    public TrashData getProgressTracker() {
        // Created lazily so that every scanner's constructor, which calls this method, gets the
        // same tracker instance.
        if (recorder == null) {
            recorder = new TrashData();
        }
        return recorder;
    }

    @Override
    public int getMaxProgress() {
        return typeCount;
    }

    @Override
    protected List<ScanListener> getListeners() {
        return listeners;
    }

    private int buildScanners() {
        int result = 0;

        // File-based types add no scanner and no count when the scan paths hold no files.
        boolean hasFiles = TrashUtils.hasFiles(getScanPaths());

        scanners = new ArrayList<TrashScanner2>();
        AbstractScanner fixedScanner = null;
        for (TrashType type : types) {
            if (type == TrashType.APP_CACHE) {
                CacheScanner cacheScanner = new CacheScanner(context, this);
                scanners.add(cacheScanner);
                scannerTypeCount.put(cacheScanner, 1);
                result += 1;
            } else if (type == TrashType.APP_MEM) {
                MemoryScanner memScanner = new MemoryScanner(context, this);
                scanners.add(memScanner);
                scannerTypeCount.put(memScanner, 1);
                result += 1;
            } else if (type == TrashType.UNINSTALLED_APP
                    || type == TrashType.APP_TRASH_FILE) {
                if (hasFiles) {
                    // The uninstalled-app and app-trash-file types share one scanner, so the
                    // second of them only raises that scanner's type count.
                    if (fixedScanner == null) {
                        if (useProcessMode) {
                            fixedScanner = new TrashScanner3(context, this, 1);
                        } else {
                            fixedScanner = new TrashScanner(context, this);
                        }

                        scanners.add(fixedScanner);
                        scannerTypeCount.put(fixedScanner, 1);
                    } else {
                        int count = scannerTypeCount.get(fixedScanner);
                        scannerTypeCount.put(fixedScanner, count + 1);
                    }

                    result += 1;
                }
            } else if (type == TrashType.APK_FILE) {
                if (hasFiles) {
                    if (Build.VERSION.SDK_INT >= 11) {
                        // 3.0 or later
                        ApkFileScanner apkFileScanner = new ApkFileScanner(context, this);
                        scanners.add(apkFileScanner);
                        scannerTypeCount.put(apkFileScanner, 1);
                    } else {
                        // older versions scan apk files with the junk scanner
                        JunkScanner junkScanner = new JunkScanner(context, this,
                                new TrashType[] {
                                    TrashType.APK_FILE});
                        scanners.add(junkScanner);
                        scannerTypeCount.put(junkScanner, 1);
                    }

                    result += 1;
                }
            }
        }

        int scannerCount = scanners.size();
        int allCount = result;
        // Every type gets an equal share and the last scanner takes the rounding rest. With four
        // types (cache, memory, uninstalled, trash file), percentEach is 25: cache and memory get
        // 25 each and the shared file scanner gets 100 - 50 = 50. With three single-type scanners,
        // the first two get 33 each and the last gets 34.
        int percentEach = allCount > 0 ? 100 / allCount : 0;

        int current = 0;
        for (int i = 0; i < scannerCount; i++) {
            TrashScanner2 scanner = scanners.get(i);

            if (i < scannerCount - 1) {
                int typeCount = scannerTypeCount.get(scanner);
                int percent = percentEach * typeCount;
                scannerPercent.put(scanner, percent);

                current += percent;
            } else {
                scannerPercent.put(scanner, 100 - current);
            }
        }

        return result;
    }

    @Override
    public void addListener(ScanListener listener) {
        // Clearing the flag here re-enables resetState and isCleaning for the new scan, even when
        // the listener is a duplicate and no scan starts.
        cancelled = false;

        if (listeners.contains(listener)) {
            return;
        }

        listeners.add(listener);

        new Thread(new Runnable() {
            @Override
            public void run() {
                runScan();
            }
        }).start();
    }

    /**
     * Synchronized so that scans started by several listeners run one after another and do not
     * rebuild the shared scanner list at the same time.
     */
    private synchronized void runScan() {
        finishScan();

        int result = buildScanners();
        this.typeCount = result;

        if (typeCount > 0) {
            int scannerCount = scanners.size();
            // Copy of the shares, so the worker threads read a snapshot rather than the field map.
            final HashMap<TrashScanner2, Integer> percents =
                    new HashMap<TrashScanner2, Integer>(scannerPercent);

            final List<TrashScanner2> fileScanners = new ArrayList<TrashScanner2>();
            final List<TrashScanner2> priorScanners = new ArrayList<TrashScanner2>();
            for (int i = 0; i < scannerCount; i++) {
                final TrashScanner2 scanner = scanners.get(i);

                // In mode 1, AbstractScanner and MemoryScanner instances go into the prior group
                // and all other scanners go into the file group, giving two worker threads.
                // Otherwise each scanner except the last gets its own thread, and the last runs on
                // this scan thread itself.
                if (AppConstants.mode == 1) {
                    if (scanner instanceof AbstractScanner
                            || scanner instanceof MemoryScanner) {
                        priorScanners.add(scanner);
                    } else {
                        fileScanners.add(scanner);
                    }
                } else {
                    if (i < scannerCount - 1) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                scanner.updateProgress(percents.get(scanner));
                            }
                        }).start();
                    } else {
                        scanner.updateProgress(scannerPercent.get(scanner));
                    }
                }
            }

            if (AppConstants.mode == 1) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (TrashScanner2 scanner : fileScanners) {
                            scanner.updateProgress(percents.get(scanner));
                        }
                    }
                }).start();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (TrashScanner2 scanner : priorScanners) {
                            scanner.updateProgress(percents.get(scanner));
                        }
                    }
                }).start();
            }
        }
    }

    public void clean(final ScanObserver observer, final List<ApkInfo> selectedTrashes) {
        // A true result means a scanner is still running, so cleaning is refused until the scan
        // ends.
        if (resetState()) {
            return;
        }

        if (observer != null) {
            observer.onScanFinished2();
        }

        cleaning = true;

        List<String> cleanPkgs = new ArrayList<String>();
        // Items are removed from the shared tracker right away, on the caller's thread, before any
        // file is deleted.
        for (ApkInfo item : selectedTrashes) {
            recorder.removeTrash(item);

            if (item.type == TrashType.APP_MEM) {
                cleanPkgs.add(item.packageName);
            }
        }

        // record mem trash
        if (!cleanPkgs.isEmpty()) {
            // Clean time and package names are saved only when at least one memory item was
            // selected.
            TrashCleanConfig.setMemTrashLastCleanTime(context, System.currentTimeMillis());
            TrashCleanConfig.setMemTrashLastCleanPkgs(context, cleanPkgs);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    performClean(observer, selectedTrashes);
                } finally {
                    // Resetting the flag in finally keeps isCleaning from staying true when a
                    // clean throws.
                    cleaning = false;
                }
            }
        }, threadName).start();
    }

    private void performClean(ScanObserver observer, List<ApkInfo> selectedTrashes) {
        boolean dealcache = false;
        for (ApkInfo item : selectedTrashes) {
            if (item.type == TrashType.APP_CACHE) {
                // Cache is cleared by a single clearCache call no matter how many cache items are
                // selected; the flag skips the later ones.
                if (!dealcache) {
                    CacheScanner.clearCache(context);
                    dealcache = true;
                }
            } else {
                item.clean();
            }
        }
    }

    public void stopScan(boolean finishSelf) {
        // Does nothing unless resetState reports a running scanner, which also means a second stop
        // after cancellation is ignored.
        if (!resetState()) {
            return;
        }

        cancelled = true;

        if (scanners != null) {
            for (TrashScanner2 scanner : scanners) {
                scanner.cancel();
            }
        }

        if (finishSelf) {
            stop();
        }
    }

    /**
     * Returns true only when no stop has cancelled the scan and at least one scanner reports that
     * it is running.
     */
    public boolean resetState() {
        if (cancelled) {
            return false;
        }

        if (scanners != null) {
            for (TrashScanner2 scanner : scanners) {
                if (scanner.isRunning()) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isCleaning() {
        // Reports false after a stop even while a cleaning thread may still be running.
        if (cancelled) {
            return false;
        }

        return cleaning;
    }
}
