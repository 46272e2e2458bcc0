/*
 * Static helpers for a memory clean-up flow. collectRunningProcesses and scanProcesses gather
 * running app processes and started services into one ProcessInfo per package, the estimate and
 * update methods fill in each entry's memory figures, and the boost and kill methods hand entries
 * to AppProcessManager inside TaskExecutor tasks. The clean methods sample getFreeMemoryPercent
 * before and after killing, store the relative change in shared preferences and pass it to a
 * SpeedupListener. Depending on the call, package names sent for killing are stamped with the
 * request time in a static map. A few counters and percentages are persisted in a private
 * preferences file through paired getters and setters.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.master.booster.BoostApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AccelerateHelper {

    /**
     * Preference keys for the values kept by the getter and setter pairs below; every getter
     * returns 0 when its key is absent.
     */
    public static final String KEY_ACCELERATE_TIME = "_helper_ls_ac_time";
    public static final String KEY_ACCELERATE_PERCENT = "_helper_ls_ac_percent";
    public static final String KEY_CLEAN_MEM_PERCENT = "_helper_ls_cl_mem_percent";
    public static final String KEY_AUTO_START_COUNT = "_helper_au_st_count";

    private static final boolean DEBUG = false;
    private static final String TAG = "PhoneAccelerateHelper";
    private static final String PREFS_NAME = "optimaze_memory";
    private static final int FLAG_ONE = 1;
    /**
     * Maps a package name to the System.currentTimeMillis of the latest kill request that stamped
     * it; a later request overwrites the earlier time, and nothing in this class removes entries.
     */
    private static final HashMap<String, Long> lastCleanTimes = new HashMap<>();

    /**
     * Looks the preferences file up again on every call through the application context; the
     * setters write with apply, which updates the in-memory values at once and persists to disk in
     * the background.
     */
    private static SharedPreferences prefs() {
        return BoostApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static long getAccelerateTime() {
        return prefs().getLong(KEY_ACCELERATE_TIME, 0L);
    }

    public static void setAccelerateTime(long time) {
        prefs().edit().putLong(KEY_ACCELERATE_TIME, time).apply();
    }

    public static int getAccelerationPercent() {
        return prefs().getInt(KEY_ACCELERATE_PERCENT, 0);
    }

    public static void setAccelerationPercent(int percent) {
        prefs().edit().putInt(KEY_ACCELERATE_PERCENT, percent).apply();
    }

    public static int getCleanMemPercent() {
        return prefs().getInt(KEY_CLEAN_MEM_PERCENT, 0);
    }

    public static void setCleanMemPercent(int percent) {
        prefs().edit().putInt(KEY_CLEAN_MEM_PERCENT, percent).apply();
    }

    public static int getAutoStartCount() {
        return prefs().getInt(KEY_AUTO_START_COUNT, 0);
    }

    public static void setAutoStartCount(int count) {
        prefs().edit().putInt(KEY_AUTO_START_COUNT, count).apply();
    }

    /**
     * Fills in only entries whose memory is still 0, leaving measured ones untouched. Each pid's
     * value from MemoryInfo.getProcessMemory is added to a running total, scaled by 0.80110615 for
     * unselectable entries. The total is added to memory, and memSize is formatted from memory
     * times 1024.
     */
    public static void estimateMemory(Context context, List<ProcessInfo> list) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ProcessInfo> zeroMemList = new ArrayList<>();

        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (list.get(i).memory == 0) {
                zeroMemList.add(list.get(i));
            }
        }

        int zeroSize = zeroMemList.size();
        for (int i = 0; i < zeroSize; i++) {
            ProcessInfo procInfo = zeroMemList.get(i);
            ArrayList<Integer> pids = procInfo.pids;
            int processMemory = 0;

            for (int pidIndex = 0; pidIndex < pids.size(); pidIndex++) {
                int pid = pids.get(pidIndex);
                int memory = MemoryInfo.getProcessMemory(activityManager, pid);
                float factor = procInfo.unselectable ? 0.80110615f : 1.0f;
                // The cast truncates after every pid: pids of 1000 and 500 on an unselectable
                // entry give 801, then 801 + 400.55 truncated to 1201, which can be a little below
                // truncating the exact sum once.
                processMemory = (int) (processMemory + memory * factor);
            }

            procInfo.memory += processMemory;
            // A memory below 1 is formatted as 1 rather than scaled, so formatSize always receives
            // a positive value.
            long memorySize = procInfo.memory < FLAG_ONE ? FLAG_ONE : procInfo.memory * 1024;
            procInfo.memSize = SizeFormatter.formatSize(memorySize, true);
        }
    }

    /**
     * Unlike estimateMemory, measures every entry whatever its current memory, and removes from
     * the caller's list any entry whose scaled total is 1 or less, such as one with no pids, whose
     * total stays 0. Survivors are updated and formatted the same way as in estimateMemory.
     */
    public static void estimateMemoryAndPrune(Context context, List<ProcessInfo> list) {
        ActivityManager amg = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Iterator<ProcessInfo> iterator = list.iterator();

        while (iterator.hasNext()) {
            ProcessInfo processInfo = iterator.next();
            ArrayList<Integer> pids = processInfo.pids;
            int totalMemory = 0;

            for (int i = 0; i < pids.size(); i++) {
                int pid = pids.get(i);
                int memory = MemoryInfo.getProcessMemory(amg, pid);
                float factor = processInfo.unselectable ? 0.80110615f : 1.0f;
                totalMemory = (int) (totalMemory + memory * factor);
            }

            // Removal goes through the iterator; calling list.remove inside this loop would make
            // the standard list iterators throw ConcurrentModificationException on the next step.
            if (totalMemory <= 1) {
                iterator.remove();
            } else {
                // The total is added to whatever memory already held, not assigned.
                processInfo.memory += totalMemory;
                long memorySize = processInfo.memory < FLAG_ONE ? FLAG_ONE : processInfo.memory * 1024;
                processInfo.memSize = SizeFormatter.formatSize(memorySize, true);
            }
        }
    }

    /**
     * Re-measures an entry from scratch: its pids are copied into an int array (empty when pids is
     * null) and summed by MemoryInfo.getProcessesMemory, the sum is raised to at least 1, and
     * memory is overwritten with sum times 1024. Unlike the estimate methods, memory itself holds
     * the multiplied value and memSize is formatted from it directly: a sum of 300 stores 307200.
     * A null entry is ignored.
     */
    public static void updateProcessMemory(ActivityManager amg, ProcessInfo procInfo) {
        if (procInfo == null) {
            return;
        }

        int pidCount = 0;
        if (procInfo.pids != null) {
            pidCount = procInfo.pids.size();
        }

        int[] pids = new int[pidCount];
        for (int i = 0; i < pidCount; i++) {
            pids[i] = procInfo.pids.get(i);
        }

        int memorySum = MemoryInfo.getProcessesMemory(amg, pids);
        if (memorySum < FLAG_ONE) {
            memorySum = FLAG_ONE;
        }

        procInfo.memory = memorySum * 1024;
        procInfo.memSize = SizeFormatter.formatSize(procInfo.memory, true);
    }

    /**
     * Same measurement as updateProcessMemory, returning the very instance it was given, or null
     * for null input, so the call can be used inline.
     */
    public static ProcessInfo updateAndReturnProcessMemory(ActivityManager amg, ProcessInfo procInfo) {
        if (procInfo == null) {
            return null;
        }

        int pidCount = 0;
        if (procInfo.pids != null) {
            pidCount = procInfo.pids.size();
        }

        int[] pids = new int[pidCount];
        for (int i = 0; i < pidCount; i++) {
            pids[i] = procInfo.pids.get(i);
        }

        int memorySum = MemoryInfo.getProcessesMemory(amg, pids);
        if (memorySum < FLAG_ONE) {
            memorySum = FLAG_ONE;
        }

        procInfo.memory = memorySum * 1024;
        procInfo.memSize = SizeFormatter.formatSize(procInfo.memory, true);
        return procInfo;
    }

    /**
     * Treats index 1 of MemoryInfo.getSystemMemory as the total and index 1 minus index 0 as the
     * free amount, returning the share as a whole percent truncated toward zero: {3000, 4000}
     * gives 1000 / 4000 = 0.25, so 25.
     */
    public static int getFreeMemoryPercent() {
        int[] info = MemoryInfo.getSystemMemory();
        float total = info[1];
        float free = info[1] - info[0];
        float percent = free * 1.0F / total;
        return (int) (percent * 100.0F);
    }

    /**
     * Starts the asynchronous clean with no CleanCallback; it returns before any process is
     * killed.
     */
    public static void boostProcesses(Context mContext, List<ProcessInfo> procInfo,
                                      SpeedupListener listener, boolean recordCleanTime) {
        boostProcessesAsync(mContext, procInfo, listener, null, false, recordCleanTime);
    }

    /**
     * The before figure is read on the calling thread before the task is queued. Inside the task
     * only entries with checked set are passed to AppProcessManager.killApps; a null or empty list
     * skips killing but still measures, stores and reports. The listener is called from inside the
     * executor task, not posted through TaskExecutor.postUi as scanProcesses does.
     */
    public static void boostProcessesAsync(final Context mContext, final List<ProcessInfo> procInfo,
                                           final SpeedupListener listener, final AppProcessManager.CleanCallback callback,
                                           final boolean fromBackground, final boolean recordCleanTime) {
        // The application context is captured so the queued task keeps no reference to the context
        // passed in.
        final Context appContext = mContext.getApplicationContext();
        final int formerPercent = getFreeMemoryPercent();

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (procInfo != null && procInfo.size() > 0) {
                    ArrayList<ProcessInfo> checkedList = new ArrayList<>();
                    for (ProcessInfo item : procInfo) {
                        if (item.checked) {
                            // Times are stamped before killApps runs, and only for checked entries
                            // when recordCleanTime is true.
                            if (recordCleanTime) {
                                lastCleanTimes.put(item.packageName, System.currentTimeMillis());
                            }
                            checkedList.add(item);
                        }
                    }
                    AppProcessManager.killApps(appContext, checkedList, callback);
                }

                int afterPercent = AccelerateHelper.getFreeMemoryPercent();
                // Clamping the after figure to the before figure keeps the stored percent at 0 or
                // above.
                if (afterPercent > formerPercent) {
                    afterPercent = formerPercent;
                }
                // A relative drop against the before figure, not a difference in points: before 40
                // and after 30 gives (10 / 40) * 100 = 25. It is persisted for getCleanMemPercent
                // before the listener hears it.
                int cleanPercent = (int) ((formerPercent - afterPercent) * 1.0f / formerPercent * 100.0f);
                AccelerateHelper.setCleanMemPercent(cleanPercent);

                if (null != listener) {
                    listener.onPercent(cleanPercent);
                }
            }
        });
    }

    /**
     * Stamps every entry with the current time, whether checked or not; a null or empty list does
     * nothing. killProcesses stamps no times itself, so callers that need them can stamp here.
     */
    public static void recordCleanTimes(List<ProcessInfo> procInfo) {
        if (procInfo != null && procInfo.size() > 0) {
            for (ProcessInfo proc : procInfo) {
                lastCleanTimes.put(proc.packageName, System.currentTimeMillis());
            }
        }
    }

    /**
     * Queues AppProcessManager.killApps for the whole list, checked or not, when IoUtils.isEmpty
     * reports it non-empty; nothing is measured, stored or stamped, and the given context is used
     * as is.
     */
    public static void killProcesses(final Context mContext,
                                     final List<ProcessInfo> processes, final AppProcessManager.CleanCallback callback) {
        if (!IoUtils.isEmpty(processes)) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    AppProcessManager.killApps(mContext, processes, callback);
                }
            });
        }
    }

    /**
     * Single-entry form of boostProcessesAsync: stamps procInfo and kills it through
     * AppProcessManager.killApp whatever its checked flag, then computes, stores and reports the
     * same relative percent. A null entry still produces a measurement and, with a listener, a
     * callback.
     */
    public static void killProcess(Context mContext, final ProcessInfo procInfo,
                                   final SpeedupListener listener) {
        final Context appContext = mContext.getApplicationContext();
        final int formerPers = getFreeMemoryPercent();

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (procInfo != null) {
                    lastCleanTimes.put(procInfo.packageName, System.currentTimeMillis());
                    AppProcessManager.killApp(appContext, procInfo);
                }

                int afterPers = getFreeMemoryPercent();
                if (afterPers > formerPers) {
                    afterPers = formerPers;
                }

                int cleanPers = (int) ((formerPers - afterPers) * 1.0F / formerPers * 100.0F);
                AccelerateHelper.setCleanMemPercent(cleanPers);

                if (null != listener) {
                    listener.onPercent(cleanPers);
                }
            }
        });
    }

    /**
     * onStart runs synchronously on the calling thread before work is queued; collection runs in a
     * TaskExecutor task with memory measurement requested, and onResult is posted through
     * TaskExecutor.postUi. mode is passed through to collectRunningProcesses, so 1 gives a sorted,
     * measured list and 2 keeps only checked entries. A null callback discards the result.
     */
    public static void scanProcesses(final byte mode, final ProcessListCallback callback) {
        if (null != callback) {
            callback.onStart();
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<ProcessInfo> list = collectRunningProcesses(true, mode);
                TaskExecutor.postUi(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.onResult(list);
                        }
                    }
                });
            }
        });
    }

    /**
     * Puts entries that are checked and not exited first, then orders by memory, largest first: a
     * checked 500 sorts before an unchecked 900, and of two checked entries 900 sorts before 500.
     * collectRunningProcesses uses it in mode 1.
     */
    public static Comparator<ProcessInfo> PROCESS_ORDER = new Comparator<ProcessInfo>() {
        @Override
        public int compare(ProcessInfo lhs, ProcessInfo rhs) {
            return compareProcesses(lhs, rhs);
        }

        public int compareProcesses(ProcessInfo lhs, ProcessInfo rhs) {
            int lPriority = (!lhs.exited && lhs.checked) ? 1 : 0;
            int rPriority = (!rhs.exited && rhs.checked) ? 1 : 0;
            if (lPriority != rPriority) {
                return rPriority - lPriority;
            } else {
                return rhs.memory - lhs.memory;
            }
        }
    };

    /**
     * Builds one ProcessInfo per package from running app processes and then, on Lollipop and
     * later, from up to 100 running services, merging pids of the same package. A package is
     * skipped when AppManager.isProtectableApp rejects it, the whitelist holds it, its protection
     * type is 1 or its new entry has no icon. Mode 1 re-measures memory after each added pid when
     * includeMemory is true and sorts by PROCESS_ORDER; mode 2 drops entries that
     * evaluateSelection leaves unchecked; other modes return the entries in HashMap order.
     */
    public static List<ProcessInfo> collectRunningProcesses(boolean includeMemory, byte j_both) {
        Context context = BoostApplication.getContext().getApplicationContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        HashMap<String, ProcessInfo> merges = new HashMap<>();
        AppManager appMgr = AppManager.getInstance(context);

        // Protection states are refreshed before the loops so the getProtectionType checks read
        // current values.
        appMgr.refreshProtectionStates();
        @SuppressWarnings("unused")
        long t0 = SystemClock.elapsedRealtime();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo rap : processes) {
                String pkg = AppManager.getProcessPackage(rap);
                if (AppManager.isProtectableApp(pkg, rap.uid)) {
                    WhitelistManager whitelist = WhitelistManager.getInstance(context);
                    if (!whitelist.isWhitelisted(pkg)) {
                        if (appMgr.getProtectionType(pkg) == 1) {
                            continue;
                        }

                        // The first process of a package creates its entry; later processes of the
                        // same package fall through to addPid, so one entry can carry several
                        // pids.
                        ProcessInfo pi = merges.get(pkg);
                        if (pi == null) {
                            pi = new ProcessInfo();
                            pi.updateFromInfo(AppManager2.getAppOrStub(pkg), rap);
                            if (pi.icon == null) {
                                continue;
                            }
                            pi.evaluateSelection(appMgr);
                            if (2 == j_both && !pi.checked) {
                                continue;
                            }
                            // The package equal to AppConstants.PACKAGE_PREFIX is kept but forced
                            // unchecked and unselectable, so boostProcessesAsync passes it over
                            // and the estimate methods scale its memory. The mode-2 check above
                            // runs on evaluateSelection's result, before this override.
                            if (AppConstants.PACKAGE_PREFIX.equals(pkg)) {
                                pi.checked = false;
                                pi.unselectable = true;
                                pi.suggestedProtected = true;
                            }
                            merges.put(pkg, pi);
                        }
                        pi.addPid(rap.pid);
                        // The whole entry is re-measured after every new pid, so memory reflects
                        // all pids gathered so far.
                        if (1 == j_both && includeMemory) {
                            updateProcessMemory(am, pi);
                        }
                    }
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(100);
            if (services != null) {
                for (ActivityManager.RunningServiceInfo rsi : services) {
                    // Services that are not started, or are scheduled for restart, are ignored.
                    if (!rsi.started || rsi.restarting > 0) {
                        continue;
                    }
                    String pkg = rsi.service.getPackageName();
                    ProcessInfo pi = merges.get(pkg);
                    // A new package from a service goes through the same filters as an app
                    // process; an existing entry already passed them, so only its pid is merged.
                    if (pi == null) {
                        if (AppManager.isProtectableApp(pkg, rsi.uid)) {
                            WhitelistManager whitelist = WhitelistManager.getInstance(context);
                            if (whitelist.isWhitelisted(pkg)) {
                                continue;
                            }
                            if (appMgr.getProtectionType(pkg) == 1) {
                                continue;
                            }
                            pi = new ProcessInfo();
                            pi.updateFromServiceInfo(AppManager2.getAppOrStub(pkg), rsi);
                            if (pi.icon == null) {
                                continue;
                            }
                            pi.evaluateSelection(appMgr);
                            if (2 == j_both && !pi.checked) {
                                continue;
                            }
                            if (AppConstants.PACKAGE_PREFIX.equals(pkg)) {
                                pi.checked = false;
                                pi.unselectable = true;
                                pi.suggestedProtected = true;
                            }
                            merges.put(pkg, pi);
                            // The contains check keeps each pid once per entry, whether it came
                            // from an app process or a service.
                            if (pi.pids.contains(rsi.pid)) {
                                continue;
                            }
                            pi.pids.add(rsi.pid);
                            if (1 == j_both && includeMemory) {
                                updateProcessMemory(am, pi);
                            }
                        }
                    } else {
                        if (pi.pids.contains(rsi.pid)) {
                            continue;
                        }
                        pi.pids.add(rsi.pid);
                        if (1 == j_both && includeMemory) {
                            updateProcessMemory(am, pi);
                        }
                    }
                }
            }
        }

        if (1 == j_both) {
            @SuppressWarnings("unused")
            long start = System.currentTimeMillis();
            LinkedList<ProcessInfo> list = new LinkedList<>(merges.values());
            Collections.sort(list, PROCESS_ORDER);
            @SuppressWarnings("unused")
            long end = System.currentTimeMillis();
            return list;
        } else {
            return new LinkedList<>(merges.values());
        }
    }

    /**
     * Sets the protection type of pkg to 1 through AppManager and returns the int that call
     * returns; a type-1 package is then skipped by collectRunningProcesses and shown checked by
     * listCleanableApps.
     */
    public static int getCleanedCount(String pkg) {
        AppManager am = AppManager.getInstance(BoostApplication.getContext());
        return am.setProtectionType(pkg, 1);
    }

    public static void recordClean(String pkg) {
        AppManager am = AppManager.getInstance(BoostApplication.getContext());
        am.removeProtection(pkg);
    }

    /**
     * Lists installed apps that AppManager.isProtectableApp accepts, leaving out whitelisted
     * packages and the AppConstants.PACKAGE_PREFIX package, with protection states refreshed first
     * so the checked flags are current.
     */
    public static List<AppItem> listCleanableApps(Context mContext) {
        Context ctx = mContext.getApplicationContext();
        @SuppressWarnings("unused")
        long t0 = SystemClock.elapsedRealtime();
        ArrayList<AppEntry> apps = AppManager2.getInstance().getInstalled(false);
        int count = apps.size();

        List<AppItem> list = new ArrayList<>(count);
        AppManager appMgr = AppManager.getInstance(ctx);
        appMgr.refreshProtectionStates();
        for (AppEntry app : apps) {
            String pkg = app.packageName;
            if (!AppManager.isProtectableApp(pkg, app.uid)) {
                continue;
            }
            WhitelistManager whitelist = WhitelistManager.getInstance(ctx);
            if (whitelist.isWhitelisted(pkg)) {
                continue;
            }
            if (AppConstants.PACKAGE_PREFIX.equals(pkg)) {
                continue;
            }

            AppItem ai = new AppItem();
            ai.bindFrom(app);
            // checked mirrors protection type 1, the same marker that makes
            // collectRunningProcesses skip a running package.
            ai.checked = (appMgr.getProtectionType(pkg) == 1);
            list.add(ai);
        }

        return list;
    }

    /**
     * Finds the package of the current default input method by matching the id stored in the
     * secure setting against the enabled input methods.
     */
    public static String getDefaultInputMethodPackage(Context mContext) {
        String defaultImactivity = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        InputMethodManager inputMethodManager = (InputMethodManager)
                mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        List<InputMethodInfo> inputMethodInfo = null;
        // Either caught exception leaves the list null, which the loop treats as empty; a null
        // InputMethodManager surfaces here as the NullPointerException.
        try {
            inputMethodInfo = inputMethodManager.getEnabledInputMethodList();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        int size = (inputMethodInfo != null) ? inputMethodInfo.size() : 0;
        for (int i = 0; i < size; i++) {
            InputMethodInfo info = inputMethodInfo.get(i);
            // Matching is by full input method id; a null setting matches nothing.
            if (info != null && info.getId().equals(defaultImactivity)) {
                return info.getPackageName();
            }
        }
        // An empty string, not null, is returned when nothing matches or the list could not be
        // read.
        return "";
    }
}
