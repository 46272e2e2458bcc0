/*
 * Reads system memory in KB through read(), which four of the public getters call, and lists or
 * sums per-process PSS through ActivityManager.getProcessMemoryInfo. It also finds the package in
 * front, preferring recent usage stats over the running-process list, and hands named packages to
 * PackageUtils to kill. read() takes its context from BoostApplication.getInstance(), so it needs
 * the application to have been attached first.
 */
package app.util;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import com.master.booster.BoostApplication;

import java.util.List;

/**
 * Memory readings in KB: the system's from ActivityManager.MemoryInfo (total from /proc/meminfo
 * when that reports none), a process's PSS from ActivityManager.getProcessMemoryInfo.
 */
public class MemoryInfo {

    /** {used, total} */
    public static int[] read() {
        Context context = BoostApplication.getInstance();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        // totalMem is in bytes, and dividing by 1024 gives KB, the unit of every value returned by
        // read.
        long total = mi.totalMem / 1024;
        if (total <= 0) {
            total = SystemStats.getMemTotal();
        }
        // Example: a totalMem of 4 GiB and an availMem of 1 GiB give a total of 4194304 KB and a
        // used value of 3145728 KB. The clamp keeps used at 0 if available memory exceeds the
        // fallback total.
        long used = Math.max(0, total - mi.availMem / 1024);
        return new int[]{(int) used, (int) total};
    }

    public static int[] getSystemMemory() {
        return read();
    }

    public static int[] getMemoryTotals() {
        return read();
    }

    public static int[] getMemoryInfo() {
        return read();
    }

    /** [0] is the free (available) memory, [1] the total. */
    public static int[] getMemorySnapshot() {
        int[] mems = read();
        // Turns {used, total} into {free, total}; with the numbers above, this gives {1048576,
        // 4194304}.
        return new int[]{mems[1] - mems[0], mems[1]};
    }

    /** Each pid's PSS, in the order of pids. */
    public static int[] getProcessMemory(Context context, int[] pids) {
        // The result lines up index by index with pids, and an entry stays 0 when the system
        // returns fewer infos or a null one.
        int[] result = new int[pids.length];
        // An empty pid list returns at once, without a call to the system service.
        if (pids.length == 0) {
            return result;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(pids);
        for (int i = 0; infos != null && i < infos.length && i < result.length; i++) {
            if (infos[i] != null) {
                result[i] = infos[i].getTotalPss();
            }
        }
        return result;
    }

    public static int getProcessesMemory(ActivityManager am, int[] pids) {
        if (pids.length == 0) {
            return 0;
        }
        int sum = 0;
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(pids);
        // Sums the total PSS of every non-null info, so the single-pid overloads below get that
        // one process's PSS, or 0.
        for (int i = 0; infos != null && i < infos.length; i++) {
            if (infos[i] != null) {
                sum += infos[i].getTotalPss();
            }
        }
        return sum;
    }

    public static int getProcessMemory(ActivityManager am, int pid) {
        return getProcessesMemory(am, new int[]{pid});
    }

    public static int getProcessMemory(Context context, int pid) {
        return getProcessMemory((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE), pid);
    }

    /** The package in front: the last one used (with usage access), else the foreground process's. */
    public static String getForegroundPackage(Context context) {
        // Usage stats need API 22 and usage access; without either, the code goes straight to the
        // running-process list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && AppManager.hasUsageStatsPermission(context)) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            // Only usage within the last minute counts; if nothing was used in that window, latest
            // stays null and the fallback runs.
            List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, now - 60 * 1000, now);
            UsageStats latest = null;
            if (stats != null) {
                for (UsageStats s : stats) {
                    // The strict greater-than keeps the first of any entries with equal
                    // timestamps.
                    if (latest == null || s.getLastTimeUsed() > latest.getLastTimeUsed()) {
                        latest = s;
                    }
                }
            }
            if (latest != null) {
                return latest.getPackageName();
            }
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Returns the first listed package of the first foreground process found, and null
                // when no process qualifies.
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && info.pkgList != null && info.pkgList.length > 0) {
                    return info.pkgList[0];
                }
            }
        }
        return null;
    }

    /** Kills the background processes of the given packages. */
    public static void cleanProcesses(Context context, List<String> packages) {
        for (String packageName : packages) {
            PackageUtils.killAppProcess(context, packageName);
        }
    }
}
