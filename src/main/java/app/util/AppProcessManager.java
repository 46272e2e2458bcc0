package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * App process management: scanning, selection, and killing.
 *
 * Composes from: PackageUtils (kill), AppManager (scan),
 *                MemoryInfo (memory stats)
 */
public class AppProcessManager {

    /**
     * Compared as-is against package names; this constant is never decoded here, so it only
     * matches a package whose name equals this exact string.
     */
    private static final String deferredPackageKey = "Y29tLmNsZWFubWFzdGVyLm1ndWFyZA==";

    private static final String pubApiName = "TKPubApi";

    /** Packages that are moved to the end of the kill list. */
    private static ArrayList<String> protectedPackages = new ArrayList<String>();

    static {
        // Kept in a mutable static list so more packages can be added to the deferred group at
        // class load.
        protectedPackages.add(deferredPackageKey);
    }

    /**
     * Callback interface for process cleaning progress.
     */
    public interface CleanCallback {
        /**
         * killedCount is the running total so far in this batch, starting at 1 for the first kill.
         */
        public void onAppKilled(String packageName, int killedCount);
    }

    // ==================== Public API ====================

    /**
     * Get number of running app processes.
     */
    public static int getRunningProcessCount(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> list =
            am.getRunningAppProcesses();
        // getRunningAppProcesses may return null; that is reported as zero processes.
        return list == null ? 0 : list.size();
    }

    /**
     * Get count and total memory of all running apps (no kill).
     * Returns: [count, totalMemory]
     */
    public static int[] getRunningAppsMemory(Context ctx) {
        ArrayList<ProcessInfo> list = getRunningProcesses(ctx, false, false);
        ActivityManager am2 = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        int totalMem = 0;
        for (ProcessInfo app : list) {
            // Only the first pid of each app is measured, so apps with several processes are
            // counted by one process only.
            totalMem += MemoryInfo.getProcessMemory(am2, app.pids.get(0));
        }
        return new int[]{list.size(), totalMem};
    }

    /**
     * Kill all checked background apps.
     * Returns: [freeMemoryBefore, processCount]
     */
    public static int[] killBackgroundApps(Context ctx) {
        // Element 0 of the snapshot is free memory, read before any kill so the caller can compare
        // with a later reading.
        int freeBefore = MemoryInfo.getMemorySnapshot()[0];
        ArrayList<ProcessInfo> killList = getRunningProcesses(ctx, false, true);
        ArrayList<ProcessInfo> protectedList = new ArrayList<ProcessInfo>();
        int size = killList.size();
        for (int i = 0; i < size; i++) {
            ProcessInfo rp = killList.get(i);
            if (protectedPackages.contains(rp.packageName)) {
                protectedList.add(rp);
                // Removing shifts later items left; size shrinks to match but i still advances, so
                // the item right after a removed one is never checked.
                killList.remove(rp);
                size -= 1;
            }
        }
        // Add protected apps at the end
        for (ProcessInfo rp : protectedList) {
            // Deferred apps go last so every other app is killed before them.
            killList.add(rp);
        }
        killApps(ctx, killList, null);
        // Counts every app in the list, deferred ones included.
        return new int[]{freeBefore, killList.size()};
    }

    /**
     * Kill all background apps except those in the exclude package set.
     * Returns: [freeMemoryBefore, scannedProcessCount]
     */
    public static int[] killAppsExcept(Context ctx, ArrayList<String> excludePackages) {
        int freeBefore = MemoryInfo.getMemorySnapshot()[0];
        ArrayList<ProcessInfo> allApps = getRunningProcesses(ctx, false, true);
        killAppsExcluding(ctx, allApps, null, excludePackages);
        // Reports how many apps were scanned, not how many were killed after exclusion.
        return new int[]{freeBefore, allApps.size()};
    }

    /**
     * Kill a single app by package name.
     */
    public static void killApp(Context ctx, ProcessInfo app) {
        PackageUtils.killAppProcess(ctx, app.packageName);
        // Fixed half-second pause after the kill request; blocks the calling thread, so do not
        // call on the UI thread.
        SystemClock.sleep(500);
    }

    /**
     * Kill a list of apps.
     */
    public static void killApps(Context ctx, List<ProcessInfo> list, CleanCallback callback) {
        killAppsExcluding(ctx, list, callback, null);
    }

    /**
     * Kill apps, skipping packages in the exclude set.
     */
    public static void killAppsExcluding(Context ctx, List<ProcessInfo> list,
                                         CleanCallback callback, ArrayList<String> excludePackages) {
        int killedCount = 0;
        for (final ProcessInfo app : list) {
            if (excludePackages != null && excludePackages.contains(app.packageName)) {
                continue;
            }
            PackageUtils.killAppProcess(ctx, app.packageName);
            killedCount += 1;
            if (callback != null) {
                // Copied into a final local so each posted Runnable reports the count at its own
                // kill, not the final total.
                final int count = killedCount;
                TaskExecutor.postUi(new Runnable() {
                    public void run() {
                        callback.onAppKilled(app.packageName, count);
                    }
                });
            }
        }
        // One pause for the whole batch rather than per app; an empty list still sleeps.
        SystemClock.sleep(500);
    }

    /**
     * Free memory above the given amount in MB (at least 1).
     */
    public static int getReleasableMemoryMb(int totalKb) {
        // Free memory is in KB; e.g. free 300000 KB, totalKb 200000 gives 100000 KB, returned as
        // 97 MB.
        int freeKb = MemoryInfo.getMemorySnapshot()[0];
        if (freeKb < totalKb) {
            // Clamping to totalKb makes the difference zero instead of negative.
            freeKb = totalKb;
        }
        freeKb -= totalKb;
        if (freeKb < 1024) {
            // Never reports below 1 MB, even when nothing is free above totalKb.
            freeKb = 1024;
        }
        return freeKb / 1024;
    }

    // ==================== Process Scanning ====================

    /**
     * Scan running processes.
     *
     * @param ctx          Context
     * @param includeSystem  include system processes
     * @param selectableOnly not used
     * @return list of checked running apps
     */
    public static ArrayList<ProcessInfo> getRunningProcesses(Context ctx,
                                                            boolean includeSystem,
                                                            boolean selectableOnly) {
        HashMap<String, ProcessInfo> appMap = new HashMap<String, ProcessInfo>();
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Fills appMap keyed by string, so each key yields at most one ProcessInfo; selectableOnly
        // is not passed on.
        AppManager.getRunningProcesses(ctx, am, appMap, includeSystem, true, null);
        ArrayList<ProcessInfo> result = new ArrayList<ProcessInfo>();
        for (ProcessInfo app : appMap.values()) {
            // Only apps the scanner marked checked are returned; unchecked ones are never killed
            // by the callers above.
            if (app.checked) {
                result.add(app);
            }
        }
        return result;
    }
}
