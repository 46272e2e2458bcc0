package com.master.booster.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.util.AppManager;
import app.util.AppManager2;
import app.util.AppPreferences;
import app.util.AppSettings;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The phone the boost screens run on: installed apps that are running (usage stats, a process, storage stats),
 * usage access, memory, and the kills the app asks for. Used with @Config(shadows = {Kills, UidStats}).
 */
final class RunningApps {
    /**
     * Kill requests in call order, duplicates kept. The list is static and outlives a test, so
     * every test must begin with freshStart.
     */
    static final List<String> killed = new ArrayList<>();
    static final Map<Integer, StorageStats> statsByUid = new HashMap<>();
    /**
     * Every running process added so far. Each add hands the whole list to the shadow, so earlier
     * apps keep running.
     */
    private static final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();

    /** Records every killBackgroundProcesses call (the stock shadow keeps only the last). */
    @Implements(ActivityManager.class)
    public static class Kills extends ShadowActivityManager {
        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
        }
    }

    /** The stock shadow answers per package only; the boost scan asks per uid. */
    @Implements(StorageStatsManager.class)
    public static class UidStats extends ShadowStorageStatsManager {
        @Implementation
        protected StorageStats queryStatsForUid(UUID storageUuid, int uid) {
            // A uid with no entry from add gives null.
            return statsByUid.get(uid);
        }
    }

    /** A fresh process: the app's singletons and caches forget the previous test's application. */
    static void freshStart() {
        killed.clear();
        statsByUid.clear();
        processes.clear();
        for (Class<?> singleton : new Class<?>[]{AppPreferences.class, AppSettings.class, AppManager.class, AppManager2.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        // The list is cleared in place. The field keeps the same list object, so it must not be
        // null here.
        ReflectionHelpers.<List<?>>getStaticField(AppManager.class, "appList").clear();
        ReflectionHelpers.setStaticField(AppManager.class, "foregroundPackage", null);
        ReflectionHelpers.setStaticField(AppManager.class, "foregroundPackageTime", 0L);
        // the user is in this app: the app in front, which no boost stops
        usedRecently(context().getPackageName(), System.currentTimeMillis());
    }

    /** A fresh phone with 400 of 2000 MB used and two running launcher apps. */
    static void mapsAndChat() throws Exception {
        freshStart();
        memory(400, 2000);
        add("com.example.maps", "Maps", 10101, 3);
        add("com.example.chat", "Chat", 10102, 1);
    }

    static void usedRecently(String pkg, long lastUsed) {
        // The stats window runs from 5 s before lastUsed to one hour after it. For lastUsed = T
        // that is T-5000 to T+3,600,000.
        shadowOf((UsageStatsManager) context().getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(lastUsed - 5000)
                        .setLastTimeStamp(lastUsed + 3_600_000).setLastTimeUsed(lastUsed).build());
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantUsageAccess(boolean granted) {
        // A refusal is set as MODE_IGNORED, not MODE_ERRORED.
        shadowOf((AppOpsManager) context().getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context().getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** usedMb of totalMb in use. */
    static void memory(long usedMb, long totalMb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // The shift turns MB into bytes, and long keeps it from overflowing: 2000 MB is
        // 2,097,152,000 bytes. For 400 of 2000, availMem is 1600 MB. A usedMb above totalMb gives
        // a negative availMem.
        info.totalMem = totalMb << 20;
        info.availMem = (totalMb - usedMb) << 20;
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /** An installed launcher app, used in the last seconds, with one running process and storageMb on disk. */
    static void add(String pkg, String label, int uid, long storageMb) throws IOException {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        ai.uid = uid;
        ai.storageUuid = StorageManager.UUID_DEFAULT;
        File apk = new File(context().getCacheDir(), pkg + ".apk");
        // This makes an empty file so sourceDir names a real path. If the file already exists it
        // returns false, which is ignored.
        apk.createNewFile();
        ai.sourceDir = apk.getPath();
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(context().getPackageManager()).installPackage(pi);

        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.applicationInfo = ai;
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);

        // Five seconds ago, so the app counts as used recently but is not the app in front.
        usedRecently(pkg, System.currentTimeMillis() - 5000);

        StorageStats stats = new StorageStats();
        // 3 MB gives 3,145,728 bytes.
        stats.dataBytes = storageMb << 20;
        statsByUid.put(uid, stats);

        // The pid is 1000 plus the number of processes already added, so the first app gets 1000
        // and the second 1001.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 1000 + processes.size(), new String[]{pkg});
        process.uid = uid;
        processes.add(process);
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    static List<String> sorted(List<String> names) {
        // This sorts a copy, so the caller's list keeps its order.
        List<String> copy = new ArrayList<>(names);
        Collections.sort(copy);
        return copy;
    }

    /** Runs the main looper in 20 ms steps until the condition holds (at most 500 steps); background work runs on real threads. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        drawUntil(null, done);
    }

    /**
     * Like idleUntil, drawing the list each step: the host draws no frames (its View.draw is a stub), and a
     * list's layout animation advances and reports its end only as the list draws its rows.
     */
    static void drawUntil(ViewGroup list, BooleanSupplier done) throws InterruptedException {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // The loop stops after 500 steps even if the condition never holds, and then returns
        // without failing. Callers must assert the condition themselves.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            if (list != null) {
                // a frame as ViewRootImpl.draw makes it: the frame time, then the draw
                ReflectionHelpers.setField(ReflectionHelpers.getField(list, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                ReflectionHelpers.callInstanceMethod(ViewGroup.class, list, "dispatchDraw", ClassParameter.from(Canvas.class, canvas));
            }
            // idleFor moves the paused looper clock 20 ms. The sleep gives real background threads
            // time to post their results, which the next step then runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Runs whatever was posted after the last check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
