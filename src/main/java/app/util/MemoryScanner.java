/*
 * Measures the memory of running app processes and started services, sums it per package and
 * records each package as an APP_MEM item, then reports the total. collectProcessMemory maps pids
 * to packages that pass AppManager.isProtectableApp, asks MemoryInfo for one value per pid, and
 * adds together the values of pids that share a package. scanMemory walks that map, skipping
 * packages cleaned within RECHECK_INTERVAL_MS and packages AppInfoLoader cannot find.
 * updateProgress sets running around the scan.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;

import com.master.booster.BoostApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemoryScanner extends TrashScanner2 {

    /**
     * 300000 ms is five minutes.
     */
    private static final int RECHECK_INTERVAL_MS = 300000;

    private final ActivityManager activityManager;

    public MemoryScanner(Context context, TrashHandler handler) {
        super(context, handler);

        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public void updateProgress(int percent) {
        running = true;
        scanMemory(percent);
        running = false;
    }

    private void scanMemory(int percent) {
        if (cancelled) return;

        Map<String, Long> memoryMap = collectProcessMemory();

        // On cancellation here no total is reported.
        if (cancelled) return;

        long size = 0;

        long lastCleanTime = TrashCleanConfig.getMemTrashLastCleanTime(context);
        List<String> lastCleanedPkgs = null;
        // If the last memory clean was under five minutes ago, the packages it cleaned are
        // skipped; a clean 120000 ms ago skips them, one 360000 ms ago does not.
        if (System.currentTimeMillis() - lastCleanTime < RECHECK_INTERVAL_MS) {
            lastCleanedPkgs = TrashCleanConfig.getMemTrashLastCleanPkgs(context);
        }

        int total = memoryMap.size();

        int counter = 0;
        for (String packageName : memoryMap.keySet()) {
            // Returning here also skips the final reportItem.
            if (cancelled) return;

            int progress = segmentShare(percent, counter, total);
            // The counter advances for skipped packages too, so progress still reaches the full
            // percent.
            counter++;

            // shouldSkip takes a uid; each process's uid was checked in collectProcessMemory.
            if ((lastCleanedPkgs != null && lastCleanedPkgs.contains(packageName))
                    || shouldSkip(packageName, android.os.Process.FIRST_APPLICATION_UID)) {
                handler.updateProgress(progress, null);
                continue;
            }

            AppInfoSnapshot info = AppInfoLoader.getInstance(context).findByPackage(
                    packageName);
            // Packages with no snapshot are left out of both the records and the total.
            if (info == null) {
                handler.updateProgress(progress, null);
                continue;
            }

            handler.updateProgress(progress, info.getLabel());

            ApkInfo item = new ApkOpenAction(context);
            item.type = TrashType.APP_MEM;
            item.packageName = packageName;
            item.appName = info.getLabel();
            // Each value is scaled by 1024; a summed value of 2048 gives a size of 2097152.
            item.size = (long) memoryMap.get(packageName) * 1024L;

            size += item.size;

            // The size counts even when recording is skipped, but a cancel returns at the next
            // loop pass before any report.
            if (!cancelled)
                recorder.record(TrashType.APP_MEM, item);
        }

        handler.reportItem(TrashType.APP_MEM, size);
    }

    private Map<String, Long> collectProcessMemory() {
        Map<String, Long> memoryMap = new HashMap<String, Long>();
        Map<Integer, String> pidToPackageMap = new HashMap<Integer, String>();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appInfo : appProcesses) {
                String packageName = AppManager.getProcessPackage(appInfo);
                if (!AppManager.isProtectableApp(packageName, appInfo.uid))
                    continue;

                pidToPackageMap.put(appInfo.pid, packageName);
            }
        }

        // Only up to 100 services are read, and only started ones that are not restarting count.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
        if (serviceList != null) {
            for (ActivityManager.RunningServiceInfo appInfo : serviceList) {
                if (!appInfo.started || appInfo.restarting > 0)
                    continue;

                String packageName = appInfo.service.getPackageName();
                if (!AppManager.isProtectableApp(packageName, appInfo.uid))
                    continue;

                // A service whose pid is already mapped from the process list replaces that entry,
                // so each pid is measured once.
                pidToPackageMap.put(appInfo.pid, packageName);
            }
        }

        Set<Integer> pidSet = pidToPackageMap.keySet();

        // With no pids, an empty map is returned and scanMemory reports a total of 0.
        if (pidSet.isEmpty())
            return memoryMap;

        int size = pidSet.size();
        int[] pidArray = new int[size];
        Iterator<Integer> it = pidSet.iterator();
        // The values come back in pidArray order, so processInfo[i] belongs to pidArray[i] in the
        // loop below.
        for (int i = 0; it.hasNext(); i++) {
            pidArray[i] = it.next();
        }

        int[] processInfo = MemoryInfo.getProcessMemory(
                BoostApplication.getInstance(), pidArray);

        for (int i = 0; i < processInfo.length; i++) {
            long info = processInfo[i];
            String packageName = pidToPackageMap.get(pidArray[i]);
            // Pids of the same package are added together; pids with 1000 and 500 give one entry
            // of 1500.
            if (memoryMap.containsKey(packageName))
                memoryMap.put(packageName, memoryMap.get(packageName) + info);
            else
                memoryMap.put(packageName, info);
        }

        return memoryMap;
    }

    private List<ApkInfo> emptyResult() {
        return new ArrayList<ApkInfo>();
    }
}
