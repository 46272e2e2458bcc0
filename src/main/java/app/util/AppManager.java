/*
 * Builds the lists a device-cleaning screen shows: running apps with memory figures, launchable
 * and installed apps with storage sizes, and stored notifications, flat or grouped by package,
 * each sorted by one of the shared comparators and kept in static lists that later loads refill.
 * The singleton keeps a per-package protection type in memory, loaded from the "apprunning" SQLite
 * table when it is built, written back by setProtectionType and cleared by removeProtection, with
 * registered listeners told of removals and changes. getRunningProcessesFiltered merges running
 * processes and running services into ProcessInfo items, dropping whitelisted and unprotectable
 * packages and, in FILTER_AUTO_CHECKED mode, protected ones. The whitelist checks match nothing
 * until loadProcessWhiteList and loadSystemWhiteList have read their asset files, and the home and
 * foreground package lookups are cached for fixed intervals.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.BoostApplication;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Instance state (the protection map, database helper, listeners and context) belongs to the one
 * object from getInstance, while the app lists, notification lists, whitelists and home/foreground
 * caches are static and shared by every caller.
 */
@SuppressLint("NewApi")
public class AppManager {

    /**
     * 300000 ms is five minutes between fresh home-package lookups in getHomePackage.
     */
    private static final int HOME_CACHE_MS = 300000;

    /**
     * 30000 ms is thirty seconds between fresh foreground-package lookups in getForegroundPackage.
     */
    private static final int FOREGROUND_CACHE_MS = 30000;
    /**
     * loadRunningAppList clears this list, refills it and returns the list itself, so a list a
     * caller got earlier changes on the next load.
     */
    private static List<AppInfo> appList = new ArrayList<AppInfo>();

    private static final String LOG_TAG = "AppTaskUtils";

    /**
     * Maps a package name to STATE_PROTECTED (1) or STATE_NORMAL (-1). It is filled from the
     * "apprunning" table in the constructor and then changed by refreshProtectionStates,
     * setProtectionType and removeProtection, mostly while holding the map's own lock. A missing
     * key reads as STATE_NONE.
     */
    private final HashMap<String, Integer> protectionTypes = new HashMap<String, Integer>();
    private final AppControlDbHelper dbHelper;
    private static AppManager instance;
    /**
     * Listeners are added at most once each and are called while their list's lock is held.
     */
    private final ArrayList<ProtectionListener> listeners = new ArrayList<ProtectionListener>();
    public static final long UNIT_BYTE = 1;

    public static final long UNIT_KB = 1024 * 1;

    public static final long UNIT_MB = 1024 * 1024;

    /**
     * These are binary multiples; the GB product is 1,073,741,824, which still fits in int before
     * it widens to long.
     */
    public static final long UNIT_GB = 1024 * 1024 * 1024;

    /**
     * The data source depends on the SDK level: usage stats of the last ten seconds plus storage
     * size on O and later, running services on N, and a scan of /proc below N. Entries for one
     * package are merged, system-looking and own packages are dropped, and the result is sorted
     * largest memory first. The method returns the shared static appList.
     */
    public List<AppInfo> loadRunningAppList(Context ctx) {

        Context appContext = ctx.getApplicationContext();
        final List<AppInfo> runningAppList = new ArrayList<AppInfo>();

        PackageManager packageManager = appContext.getPackageManager();

        long totalMemory = 0;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final long before = System.currentTimeMillis();

            // The query window runs from ten seconds before now up to now, so only packages with
            // usage records in that span are listed.
            final List<UsageStats> usageStats = ((UsageStatsManager) appContext.getSystemService(Context.USAGE_STATS_SERVICE)).
                    queryUsageStats(UsageStatsManager.INTERVAL_BEST, before - (1000 * 10), before);

            HashMap<String, AppInfo> runningAppHashMap = new HashMap<String, AppInfo>();

            for (final UsageStats usageStat : usageStats) {

                AppInfo appInfo = new AppInfo();
                appInfo.packageName = usageStat.getPackageName();

                // contains matches anywhere in the name, so any package with "com.android" or
                // "com.google" inside it is skipped, not only those that start with these.
                if (appInfo.packageName.contains("com.android") || appInfo.packageName.contains("com.google")
                        || appInfo.packageName.startsWith("android")) {
                    continue;
                }

                // contains also drops any other package whose name includes this app's package
                // name.
                if (appInfo.packageName.contains(ctx.getPackageName())) {
                    continue;
                }

                // An unknown package, or a failure in the storage query, ends up in the catch and
                // that entry is left out of the list.
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appInfo.packageName, 0);
                    appInfo.appInfo = applicationInfo;
                    appInfo.appIcon = applicationInfo.loadIcon(packageManager);

                    ActivityManager actManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);

                    appInfo.appName = applicationInfo.loadLabel(packageManager) == null ? "" : applicationInfo.loadLabel(packageManager)
                            .toString();

                    // Without usage access the memory field stays 0 and adds nothing to
                    // totalMemory.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasUsageStatsPermission(appContext)){
                        // getStorageSize gives data, cache and code bytes for the package's uid.
                        // This is a storage figure, which the scaling step after the branches
                        // turns into a share of memory.
                        long memory = getStorageSize(appContext, applicationInfo);// 获取存储占用空间
                        long baseByteNumber = Math.abs(memory);
                        if (baseByteNumber > UNIT_KB) {
                            // Byte counts above 1 KB are stored in KB, so 5,242,880 bytes become
                            // 5120. Counts of 1024 bytes or less are stored unchanged as bytes.
                            // The division is done in long before the cast to int.
                            appInfo.memory = Math.abs((int) (Math.abs(baseByteNumber) / UNIT_KB));
                        } else {
                            appInfo.memory = Math.abs((int) Math.abs(baseByteNumber));
                        }
                        // totalMemory is the sum of the stored values and is the denominator when
                        // the figures are scaled after the branches.
                        totalMemory += appInfo.memory;
                    }

                    if (RuntimeFlags.enabled) {
                        Log.d(LOG_TAG, "====usageStats.get(0).getPackageName()" + appInfo.toString());
                    }
                    runningAppList.add(appInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (RuntimeFlags.enabled) {
                        Log.d(LOG_TAG, "exception:" + e.getMessage());
                    }
                }
            }
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            ActivityManager actManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);

            // At most 100 running services are returned, so a package that has only later services
            // is missed.
            List<ActivityManager.RunningServiceInfo> runningAppProcessInfo = actManager.getRunningServices(100);

            // Holds the summed memory for each package. The first service of a package adds its
            // AppInfo to the list, and later services of the same package only add to the sum.
            Map<String, Integer> memoryMap = new HashMap<String, Integer>();

            for (ActivityManager.RunningServiceInfo runningAppProcess : runningAppProcessInfo) {
                AppInfo appInfo = new AppInfo();

                appInfo.packageName = runningAppProcess.service.getPackageName();
                appInfo.pid = runningAppProcess.pid;
                appInfo.uid = runningAppProcess.uid;

                // If the package is not found, the name, icon and appInfo stay unset, but the
                // entry still goes through the filters below.
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appInfo.packageName, 0);
                    appInfo.appIcon = applicationInfo.loadIcon(packageManager);
                    appInfo.appName = applicationInfo.loadLabel(packageManager) == null ? "" : applicationInfo.loadLabel(packageManager)
                            .toString();
                    appInfo.appInfo = applicationInfo;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // uid 在1000 ～ 9999 为系统自带应用，无法杀死，不纳入列表
                if (appInfo.uid >= 1000 && appInfo.uid <= 9999) {
                    continue;
                }

                if (appInfo.packageName == null) {
                    continue;
                }

                // uid大于10000才是第三方应用
                if (!(appInfo.uid >= 10000)) {
                    continue;
                }

                // 不显示google，android的服务
                if (appInfo.packageName.contains("com.google") || appInfo.packageName.contains("com.android")) {
                    continue;
                }
                if (appInfo.packageName.startsWith("android")) {
                    continue;
                }

                // 不显示当前app的服务
                if (appInfo.packageName.equals(ctx.getPackageName())) {
                    continue;
                }

                // For example, two services of one package that report 3000 and 2000 give a single
                // list entry with 5000 in the map.
                int memory = MemoryInfo.getProcessMemory(appContext, appInfo.pid);
                if (memoryMap.containsKey(appInfo.packageName)) {
                    memory += memoryMap.get(appInfo.packageName);
                } else {
                    runningAppList.add(appInfo);

                }
                // 10 * Math.random() + 5 lies in [5, 15), so the stored figure falls between 5120
                // and 15359. The check applies to the running sum for the package, not to each
                // pid.
                if (memory == 0) {// 取不到时使用随机的假数据
                    double random = 10 * Math.random() + 5;
                    memory = (int) (1024 * random);
                }
                memoryMap.put(appInfo.packageName, memory);
            }

            // 每个pid关联的memory大小加在一起
            for (AppInfo appInfo : runningAppList) {
                appInfo.memory = memoryMap.get(appInfo.packageName);
            }
        } else {

            // 通过读写 /proc/pid目录的形式获取APP的进程信息 7.0以下能刷到

            File[] files = new File("/proc").listFiles();

            Map<String, Integer> memoryMap = new HashMap<String, Integer>();
            for (File file : files) {
                if (file.isDirectory()) {
                    int pid;
                    try {
                        pid = Integer.parseInt(file.getName());
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    try {
                        if (RuntimeFlags.enabled) {
                            Log.d(LOG_TAG, "00000process pid:" + pid);
                        }
                        // The constructor reads this pid's /proc entries. A process that is not an
                        // app process throws NotAndroidAppProcessException, which is ignored, and
                        // a read failure is logged and skipped.
                        AndroidAppProcess process = new AndroidAppProcess(pid);

                        // uid 在1000 ～ 9999 为系统自带应用，无法杀死，不纳入列表
                        if (process.uid >= 1000 && process.uid <= 9999) {
                            continue;
                        }

                        // 跳过子进程
                        if (process.name.contains(":")) {
                            continue;
                        }

                        // Packages without a launcher entry, such as background-only packages, are
                        // not listed.
                        if (packageManager.getLaunchIntentForPackage(process.getPackageName()) == null) {
                            continue;
                        }

                        // uid小于10000 为系统应用，不显示
                        if (!(process.uid >= 10000)) {
                            continue;
                        }
                        if (process.getPackageName().contains("com.google") || process.getPackageName().contains("com.android")) {
                            continue;
                        }
                        if (process.getPackageName().startsWith("android")) {
                            continue;
                        }
                        if (process.getPackageName().equals(ctx.getPackageName())) {
                            continue;
                        }

                        AppInfo appInfo = new AppInfo();
                        appInfo.pid = pid;
                        appInfo.packageName = process.getPackageName();
                        appInfo.uid = process.uid;
                        try {
                            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appInfo.packageName, 0);
                            appInfo.appIcon = applicationInfo.loadIcon(packageManager);
                            appInfo.appName = applicationInfo.loadLabel(packageManager) == null ? "" : applicationInfo.loadLabel(
                                    packageManager).toString();
                            appInfo.appInfo = applicationInfo;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // 同一包名的进程内存累加
                        int memory = MemoryInfo.getProcessMemory(appContext, process.pid);
                        if (memoryMap.containsKey(appInfo.packageName)) {
                            memory += memoryMap.get(appInfo.packageName);
                        } else {
                            runningAppList.add(appInfo);

                        }
                        // The same fallback as on N gives a figure between 5120 and 15359 when the
                        // summed memory for the package is 0.
                        if (memory == 0) {
                            double random = 10 * Math.random() + 5;
                            memory = (int) (1024 * random);
                        }
                        memoryMap.put(appInfo.packageName, memory);
                    } catch (AndroidAppProcess.NotAndroidAppProcessException e) {

                    } catch (IOException e) {
                        Log.e(LOG_TAG, String.format("Error reading from /proc/%d.", pid));
                    }
                }
            }
            // 每个pid关联的memory大小加在一起
            for (AppInfo appInfo : runningAppList) {
                appInfo.memory = memoryMap.get(appInfo.packageName);
            }
        }

        // Each figure becomes its share of totalMemory times the first value from
        // MemoryInfo.getMemoryInfo(). For example, 2048 out of a total of 8192 becomes one quarter
        // of that value. The float division keeps the fraction before the cast back to int.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 按占比换算内存

            for (int i = 0; i < runningAppList.size(); i++) {
                AppInfo appInfo = runningAppList.get(i);
                int[] memory = MemoryInfo.getMemoryInfo();
                appInfo.memory = (int)((appInfo.memory/(float)totalMemory)*memory[0]);
            }
        }

        // Sorts largest memory first, using the figures after scaling on O and later.
        Collections.sort(runningAppList, MEMORY_COMPARATOR);

        // The result is copied into the shared static list, and that same list object is returned.
        appList.clear();
        appList.addAll(runningAppList);
        return appList;
    }

    /**
     * A BitmapDrawable gives back its own bitmap directly. A PictureDrawable is rendered at its
     * intrinsic size, and any other drawable is drawn into a new ARGB_8888 bitmap with its bounds
     * stretched to cover the whole bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        if (drawable instanceof PictureDrawable) {
            PictureDrawable pictureDrawable = (PictureDrawable) drawable;

            // The picture's intrinsic width and height are used as they are, with no 1-pixel
            // fallback on this path.
            bitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(), pictureDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawPicture(pictureDrawable.getPicture());
            return bitmap;
        }

        // 无效的宽或高按 1 像素处理
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        bitmap = Bitmap.createBitmap(width <= 0 ? 1 : width, height > 0 ? height : 1, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Setting the bounds to the full canvas makes the drawable fill the bitmap. A drawable
        // with no intrinsic size comes out as a 1×1 image.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The dip value is scaled by the display density and rounded, so 16 dip at density 2.0 gives
     * 32 px.
     */
    public static int dipToPx(Context context, float dipValue) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics()));
    }

    /**
     * 进程对应的应用名，取不到时返回进程名
     */
    public static String getProcessPackageName(Context context, AndroidAppProcess process) {
        String packageName;
        try {
            final PackageManager packageManager = context.getPackageManager();
            packageName = AppLabelCache.getAppLabel(packageManager, process.getPackageInfo(context, 0));
        } catch (PackageManager.NameNotFoundException e) {
            packageName = process.name;
        }
        return packageName;
    }

    /**
     * Sizes below 1024 are shown as whole bytes, such as "512B". Larger sizes use the largest unit
     * that keeps the value under 1024, with two decimals, so 1536 gives "1.50KB" and 5,242,880
     * gives "5.00MB".
     */
    public static String formatSize(long size) {
        StringBuilder result = new StringBuilder();
        if (size < UNIT_KB) {
            return result.append(size).append("B").toString();
        }
        double value = 0;
        String suffix = "";
        if (size < UNIT_MB) {
            value = divide(size, UNIT_KB);
            suffix = "KB";
        } else if (size < UNIT_GB) {
            value = divide(size, UNIT_MB);
            suffix = "MB";
        } else {
            value = divide(size, UNIT_GB);
            suffix = "GB";
        }
        return result.append(formatMegabytes(value)).append(suffix).toString();
    }

    public static String formatMegabytes(double megabytes) {
        // String.format uses the default locale, so the decimal separator can be a comma.
        return String.format("%.2f", megabytes);
    }

    public static double divide(long dividend, long divisor) {
        // The cast happens before the division, which keeps the fraction: divide(1536, 1024) is
        // 1.5.
        return (double) dividend / divisor;
    }

    public static void ensureDirectory(File dir) {
        // mkdirs also creates missing parent directories, and its result is not checked.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * This list is also the lock that loadLaunchableApps and the PackageSizeObserver callbacks
     * share while they read and change it.
     */
    private static List<AppInfo> installedAppList = new ArrayList<AppInfo>();

    /**
     * Lists every launcher activity except this app's own, and drops system-flagged apps unless
     * showSystemApps is set. A package with two launcher activities appears twice. Sizes are
     * filled in right away on O and later, and later through observer callbacks on older releases.
     * The list is sorted by label and returned as the shared static list. Any exception stops the
     * loop, and whatever was gathered so far is still returned.
     */
    public List<AppInfo> loadLaunchableApps(Context ctx, PackageManager pm, boolean showSystemApps) {

        if (RuntimeFlags.enabled) {
            Log.d(LOG_TAG, " ===========GET ALL APPS");
        }

        synchronized (installedAppList) {
            // The list is cleared under the lock so that a size callback from an earlier load
            // never sees a list that is half rebuilt.
            installedAppList.clear();

            try {
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                List<?> apps = pm.queryIntentActivities(intent, 0);

                AppInfo appInfo;
                for (Object obj : apps) {
                    ResolveInfo resolveInfo = (ResolveInfo) obj;

                    ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;

                    if (!showSystemApps) {
                        boolean isSystem = false;
                        if (applicationInfo != null) {
                            isSystem = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                        }
                        if (isSystem || applicationInfo.packageName.equals(ctx.getPackageName())) {
                            continue;
                        }
                    } else {
                        if (applicationInfo.packageName.equals(ctx.getPackageName())) {
                            continue;
                        }
                    }

                    if (RuntimeFlags.enabled) {
                        Log.d(LOG_TAG, "packageName:" + applicationInfo.packageName);
                    }

                    appInfo = new AppInfo();
                    appInfo.appInfo = applicationInfo;
                    appInfo.appIcon = applicationInfo.loadIcon(pm);

                    appInfo.packageName = applicationInfo.packageName;

                    appInfo.appName = applicationInfo.loadLabel(pm) == null ? "" : applicationInfo.loadLabel(pm).toString();
                    // A package that cannot be found throws here. The outer catch then ends the
                    // whole loop, not just this entry.
                    PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName, 0);
                    appInfo.firstInstallTime = packageInfo.firstInstallTime;

                    String appFile = applicationInfo.sourceDir; // 安装包路径

                    File file = new File(appFile);

                    // Without usage access on O and later, apkSize stays 0.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasUsageStatsPermission(ctx)){
                        appInfo.apkSize = getStorageSize(ctx, applicationInfo);
                    }
                    installedAppList.add(appInfo);
                }

                // 8.0以下通过回调异步获取大小
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // Each call registers an observer whose callback later sets apkSize on the
                    // matching entry, and the listener is told when every entry has a size.
                    for (AppInfo item : installedAppList) {
                        getPackageSize(ctx, item.packageName);
                    }
                }
                // Sorts by appName, ignoring case.
                Collections.sort(installedAppList, LABEL_COMPARATOR);

            } catch (Exception e) {
                if (RuntimeFlags.enabled) {
                    Log.d(LOG_TAG, "exception:" + e.getMessage());
                }
            }

        }
        return installedAppList;
    }


    /**
     * queryStatsForUid counts everything stored under the uid, so packages that share a uid report
     * the same total. The result is data plus cache plus code bytes. The caller checks usage
     * access first, since the query needs it.
     */
    private long getStorageSize(Context context, ApplicationInfo applicationInfo) throws IOException {

        long appTotalSize = 0l;

        // 获取某个包名的应用空间大小
        StorageStatsManager storageStatsManager = (StorageStatsManager) context
                .getSystemService(Context.STORAGE_STATS_SERVICE);
        StorageManager storageManager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        StorageStats storageStats = storageStatsManager.queryStatsForUid(
                applicationInfo.storageUuid, applicationInfo.uid);
        appTotalSize = storageStats.getDataBytes() + storageStats.getCacheBytes()+storageStats.getAppBytes();

        return appTotalSize;
    }


    /**
     * Below API 26 this always returns true. A MODE_DEFAULT result falls back to checking the
     * PACKAGE_USAGE_STATS permission itself.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        if (android.os.Build.VERSION.SDK_INT < 26) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                context.getPackageName());

        boolean granted = mode == AppOpsManager.MODE_ALLOWED;
        if (mode == AppOpsManager.MODE_DEFAULT) {
            granted = (context.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED);
        }

        return granted;
    }

    /**
     * Calls the hidden getPackageSizeInfo through reflection with a new observer for each package.
     * A null name does nothing. A failure is logged and rethrown, and precise rethrow lets the
     * catch of Exception pass on only the declared checked types and unchecked ones.
     */
    public void getPackageSize(Context context, String pkgName) throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        if (pkgName != null) {
            PackageManager pm = context.getPackageManager();
            try {
                Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", new Class[]{String.class,
                        IPackageStatsObserver.class});
                getPackageSizeInfo.invoke(pm, new Object[]{
                        pkgName, new PackageSizeObserver()
                });
            } catch (Exception e) {
                Log.e(LOG_TAG, "NoSuchMethodException");
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Runs once for each package whose size was requested. It stores cache + data + code as
     * apkSize on the first entry with that package name, then calls the listener once no entry has
     * an apkSize of 0. A package whose three sizes add up to 0 keeps the list from ever counting
     * as done. The listener must be set before the last callback arrives.
     */
    public class PackageSizeObserver extends IPackageStatsObserver.Stub {
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            long cacheSize = pStats.cacheSize;
            long dataSize = pStats.dataSize;
            long codeSize = pStats.codeSize;
            long appSize = cacheSize + dataSize + codeSize;
            synchronized (installedAppList) {
                for (Object appItem : installedAppList) {
                    AppInfo appItemInfo = (AppInfo) appItem;
                    if (appItemInfo.packageName.equals(pStats.packageName)) {
                        appItemInfo.apkSize = appSize;
                        if (RuntimeFlags.enabled) {
                            Log.i(LOG_TAG, "cachesize--->" + cacheSize + " datasize---->" + dataSize
                                    + " codeSize---->"
                                    + codeSize);
                        }
                        break;
                    }
                }


                // An apkSize of 0 is taken to mean the size has not arrived yet.
                boolean isLoadFinish = true;
                for (AppInfo appItemInfo : installedAppList) {
                    if (appItemInfo.apkSize == 0) {
                        isLoadFinish = false;
                        break;
                    }
                }

                if (isLoadFinish) {
                    listener.onAppListLoaded(installedAppList);
                }
            }
        }

    }

    // ------------------------------------------------------
    private AppListListener listener;

    public void setListener(AppListListener listener) {
        this.listener = listener;
    }

    public interface AppListListener {
        void onAppListLoaded(List<AppInfo> result);
    }

    // ------------------------------------------------------------------
    // 获取手机里安装的所有应用
    public List<AppInfo> getInstalledApps() {
        List<AppInfo> tmpList = new ArrayList<AppInfo>();
        try {
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
            for (int i = 0; i < packageInfoList.size(); i++) {
                PackageInfo packageInfo = packageInfoList.get(i);
                // Only display the non-system apps
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    if (!packageInfo.packageName.equals(context.getPackageName())) {
                        AppInfo tmpInfo = new AppInfo();
                        tmpInfo.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                        if (packageInfo.applicationInfo.loadIcon(packageManager) != null) {
                            tmpInfo.packageName = packageInfo.packageName;
                            tmpInfo.appIcon = packageInfo.applicationInfo.loadIcon(packageManager);
                            tmpList.add(tmpInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "===============获取应用包信息失败");
        }
        return tmpList;
    }

    /**
     * The application context is used here, so holding it does not keep an activity alive.
     */
    private Context context;

    /**
     * Returns the shared static list when it already has entries. Otherwise it loads the list and
     * returns a separate copy, with the static list refilled from that copy.
     */
    public List<AppInfo> getAppList(Context ctx) {
        if (RuntimeFlags.enabled) {
            Log.d(LOG_TAG, "mAppList.size:" + appList.size());
        }

        List<AppInfo> appList = AppManager.appList;
        if (appList != null && appList.size() > 0) {
            return AppManager.appList;
        }

        // a copy: loadRunningAppList hands back appList itself, which the next line empties
        List<AppInfo> list = new ArrayList<AppInfo>(loadRunningAppList(ctx));
        AppManager.appList.clear();
        AppManager.appList.addAll(list);
        if (RuntimeFlags.enabled) {
            Log.d(LOG_TAG, "mAppList.size:" + AppManager.appList.size());
        }

        return list;
    }

    /**
     * From Lollipop on, this sets the recents entry to an empty label and the app's icon resource,
     * with color 0.
     */
    public static void applyTaskDescription(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.setTaskDescription(new ActivityManager.TaskDescription("", BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.adtopicon), 0));
        }
    }

    /**
     * Compares appName ignoring case. The loaders store "" for a null label, which keeps appName
     * non-null.
     */
    public static final Comparator<AppInfo> LABEL_COMPARATOR = new Comparator<AppInfo>() {
        public int compare(AppInfo object1, AppInfo object2) {
            return compareByLabel(object1, object2);
        }

        public int compareByLabel(
                AppInfo object1, AppInfo object2) {
            if (object1 == object2) {
                return 0;
            }
            return object1.appName.compareToIgnoreCase(object2.appName);
        }
    };

    // 内存排序
    public static final Comparator<AppInfo> MEMORY_COMPARATOR = new Comparator<AppInfo>() {
        public int compare(AppInfo object1, AppInfo object2) {
            return compareByMemory(object1, object2);
        }

        public int compareByMemory(AppInfo object1, AppInfo object2) {
            if (object1 == object2) {
                return 0;
            }
            // Largest first; equal memory values give 0.
            return Integer.compare(object2.memory, object1.memory);
        }
    };

    // 通知时间 降序
    public static final Comparator<NotificationItem> NOTIFICATION_TIME_COMPARATOR = new Comparator<NotificationItem>() {
        public int compare(NotificationItem object1, NotificationItem object2) {
            return compareByTime(object1, object2);
        }

        // Newest notification first.
        public int compareByTime(NotificationItem object1, NotificationItem object2) {
            if (object1 == object2) {
                return 0;
            }
            return Long.compare(object2.getTime(), object1.getTime());
        }
    };

    // 安装时间 降序
    public static final Comparator<AppInfo> INSTALL_TIME_COMPARATOR = new Comparator<AppInfo>() {
        public int compare(AppInfo object1, AppInfo object2) {
            return compareByInstallTime(object1, object2);
        }

        // Most recently installed first.
        public int compareByInstallTime(AppInfo object1, AppInfo object2) {
            if (object1 == object2) {
                return 0;
            }
            return Long.compare(object2.firstInstallTime, object1.firstInstallTime);
        }
    };

    // apk大小 降序
    public static final Comparator<AppInfo> SIZE_COMPARATOR = new Comparator<AppInfo>() {
        public int compare(AppInfo object1, AppInfo object2) {
            return compareBySize(object1, object2);
        }

        // Largest apkSize first.
        public int compareBySize(AppInfo object1, AppInfo object2) {
            if (object1 == object2) {
                return 0;
            }
            return Long.compare(object2.apkSize, object1.apkSize);
        }
    };


    /**
     * This secure setting holds the enabled notification listeners as flattened component names
     * separated by colons.
     */
    private static final String NOTIFICATION_LISTENERS_SETTING = "enabled_notification_listeners";

    /**
     * Returns true when any enabled listener component belongs to this package. An empty or
     * missing setting, or names that do not parse, give false.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(), NOTIFICATION_LISTENERS_SETTING);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * loadNotifications refills this list and returns the list itself.
     */
    private static List<NotificationItem> notificationList = new ArrayList<NotificationItem>();
    /**
     * loadGroupedNotifications refills this list and returns the list itself.
     */
    private static List<AppNotificationInfo> notificationGroups = new ArrayList<>();

    /**
     * The shared static notificationList is refilled. A record whose package is no longer found
     * is left out.
     */
    public static List<NotificationItem> loadNotifications(Context context) {
        notificationList.clear();
        AppSettings.getInstance().refresh();

        NotificationRepository notificationRepository = NotificationRepository.getInstance(context);
        List<JSONObject> notifications = notificationRepository.getNotifications();

        JSONObject jsonObject;
        NotificationItem item;
        for (JSONObject notificationItem : notifications) {
            try {
                item = new NotificationItem();
                jsonObject = notificationItem;

                if (RuntimeFlags.enabled) {
                    Log.d(LOG_TAG, "jsonObject:" + jsonObject);
                }

                String packageName = jsonObject.optString("packageName");
                String title = jsonObject.optString("title");
                // optString gives "" and optLong gives 0 when a key is missing. An empty package
                // name then makes getApplicationInfo throw, so the record is skipped.
                long time = jsonObject.optLong("postTime");
                String message = jsonObject.optString("message");

                final PackageManager packageManager = context.getPackageManager();
                // GET_UNINSTALLED_PACKAGES also finds packages that were uninstalled but kept
                // their data.
                final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                Drawable appIcon = packageManager.getApplicationIcon(applicationInfo);
                CharSequence appName = packageManager.getApplicationLabel(applicationInfo);

                item.setAppIcon(appIcon);
                item.setAppName(appName.toString());
                item.setTime(time);
                item.setTitle(title);
                item.setPackageName(packageName);
                item.setMessage(message);
                notificationList.add(item);
            } catch (Exception e) {
                e.printStackTrace();
                if (RuntimeFlags.enabled) {
                    Log.d(LOG_TAG, "exception:" + e.getMessage());
                }
            }
        }
        // Newest first across all packages.
        Collections.sort(notificationList, NOTIFICATION_TIME_COMPARATOR);

        return notificationList;
    }

    // 根据包名分类
    public static List<AppNotificationInfo> loadGroupedNotifications(Context context) {
        notificationGroups.clear();
        AppSettings.getInstance().refresh();

        NotificationRepository notificationRepository = NotificationRepository.getInstance(context);
        List<JSONObject> notifications = notificationRepository.getNotifications();

        JSONObject jsonObject;
        NotificationItem item;
        for (JSONObject notificationItem : notifications) {
            try {
                jsonObject = notificationItem;

                if (RuntimeFlags.enabled) {
                    Log.d(LOG_TAG, "jsonObject:" + jsonObject.toString());
                }
                item = new NotificationItem();
                String packageName = jsonObject.optString("packageName");
                item.setPackageName(packageName);
                item.setTitle(jsonObject.optString("title"));
                item.setTime(jsonObject.optLong("postTime"));
                item.setMessage(jsonObject.optString("message"));

                // The size is read before the scan, and a group added for this record only appears
                // in the next record's scan.
                int groupSize = notificationGroups.size();
                // 获取AppInfo并分组
                final PackageManager packageManager = context.getPackageManager();
                final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                CharSequence appName = packageManager.getApplicationLabel(applicationInfo);

                Drawable appIcon = packageManager.getApplicationIcon(applicationInfo);

                if (groupSize > 0) {
                    boolean isAdd = false;
                    for (int i = 0; i < groupSize; i++) {
                        AppNotificationInfo group = notificationGroups.get(i);
                        // 按packageName分组
                        if (packageName.equals(group.getPackageName())) {
                            List<NotificationItem> temp = group.getNotifications();
                            temp.add(item);
                            // 排序
                            Collections.sort(temp, NOTIFICATION_TIME_COMPARATOR);
                            group.setNotifications(temp);
                            isAdd = true;
                        }
                    }

                    if (!isAdd) {
                        AppNotificationInfo group = new AppNotificationInfo();
                        group.setPackageName(packageName);
                        List<NotificationItem> temp = new ArrayList<NotificationItem>();
                        temp.add(item);
                        // 排序
                        Collections.sort(temp, NOTIFICATION_TIME_COMPARATOR);

                        group.setAppIcon(appIcon);
                        group.setAppName(appName.toString());
                        group.setNotifications(temp);

                        notificationGroups.add(group);
                    }
                } else {
                    AppNotificationInfo group = new AppNotificationInfo();
                    group.setPackageName(packageName);
                    List<NotificationItem> temp = new ArrayList<NotificationItem>();
                    temp.add(item);
                    // 排序
                    Collections.sort(temp, NOTIFICATION_TIME_COMPARATOR);

                    group.setAppIcon(appIcon);
                    group.setAppName(appName.toString());
                    group.setNotifications(temp);

                    group.setNotifications(temp);

                    notificationGroups.add(group);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return notificationGroups;
    }

    /**
     * Keeps the application context and loads each stored row into the protection map, with the
     * p_name column as the key and p_type as the value. The database is closed once the rows are
     * read.
     */
    private AppManager(Context context) {
        this.context = context.getApplicationContext();
        dbHelper = new AppControlDbHelper(context.getApplicationContext());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("apprunning", new String[]{
                "p_name", "p_type"
        }, null, null, null, null, null);
        while (cursor.moveToNext()) {
            protectionTypes.put(cursor.getString(0), cursor.getInt(1));
        }
        cursor.close();
        db.close();
    }

    // read process whitelist config items to array
    private static String[] processWhiteList = {};

    public static void loadProcessWhiteList(Context context) {
        // A non-empty array counts as already loaded. If the asset yields no lines, the file is
        // read again on each call.
        if (processWhiteList.length > 0) {
            return;
        }
        processWhiteList = ConfigFileReader.readAssetLines(context, PROCESS_WHITE_LIST_FILE);
    }

    // read system whitelist config items to array
    private static String[] systemWhiteList = {};

    public static void loadSystemWhiteList(Context context) {
        if (systemWhiteList.length > 0) {
            return;
        }
        systemWhiteList = ConfigFileReader.readAssetLines(context, SYSTEM_WHITE_LIST_FILE);
    }

    /**
     * Gives each protectable app from AppManager2 that has no type yet a computed type. The type
     * is kept only in memory and is not written to the database. Packages that already have a type
     * keep it.
     */
    public void refreshProtectionStates() {
        List<AppEntry> appEntries = AppManager2.getAllApps();
        for (AppEntry app : appEntries) {
            if (!protectionTypes.containsKey(app.packageName) && AppManager.isProtectableApp(app.packageName, app.uid)) {
                // The package is absent from the map here, so getProtectionType gives STATE_NONE
                // and the whitelist, home and foreground checks decide the type.
                int type = computeProtectionType(app);// 先取已记录的类型，再判断白名单、桌面和前台应用

                synchronized (protectionTypes) {
                    protectionTypes.put(app.packageName, type);// 缓存
                }
            }
        }
    }

    /**
     * Returns a stored type if there is one. Otherwise the result is STATE_PROTECTED for a
     * system-whitelisted package or for the current home or foreground package, and STATE_NORMAL
     * for the rest. The home and foreground values can be up to five minutes and thirty seconds
     * old.
     */
    private int computeProtectionType(AppEntry app) {
        String packageName = app.packageName;
        // 先取已记录的类型 有值就不会再继续查类型
        int type = getProtectionType(packageName);
        if (type == STATE_NONE) {

            if (isInSystemWhiteList(packageName)) {
                // 系统白名单中的应用
                type = STATE_PROTECTED;
            } else if (packageName.equals(getHomePackage()) || packageName.equals(getForegroundPackage())) {
                // 判断是否home应用 并且是不是当前应用
                type = STATE_PROTECTED;

            } else {
                type = STATE_NORMAL;
            }
        }
        return type;
    }

    /**
     * STATE_NONE (0) is what getProtectionType returns for a package with no stored type.
     */
    public static final int STATE_PROTECTED = 1;
    public static final int STATE_NORMAL = -1;
    public static final int STATE_NONE = 0;

    /**
     * Only the first call's context is used. Later calls return the same object whatever context
     * they pass.
     */
    public static synchronized AppManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppManager(context);
        }
        return instance;
    }

    /**
     * A sorted cache of the packages that can act as home. clearLauncherPackages empties it so
     * that the next read queries again.
     */
    private static ArrayList<String> launcherPackages = new ArrayList<String>();

    public static synchronized void clearLauncherPackages() {
        launcherPackages.clear();
    }

    /**
     * Queries the home activities when the cache is empty and returns the live cached list. If no
     * launcher is found, the list stays empty and the query runs again on the next call.
     */
    public static ArrayList<String> getLauncherPackages() {
        synchronized (AppManager.class) {
            if (launcherPackages.isEmpty()) {
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                List<ResolveInfo> launchers = BoostApplication.getInstance().getPackageManager()
                        .queryIntentActivities(homeIntent, 0);
                for (int i = 0; launchers != null && i < launchers.size(); i++) {
                    ResolveInfo ri = launchers.get(i);
                    String pkgName = ri.activityInfo.packageName;
                    launcherPackages.add(pkgName);
                }
                Collections.sort(launcherPackages);
            }

            return launcherPackages;
        }
    }

    /**
     * Updates the map first and then replaces the database row. It returns the old type only when
     * it equals the new one, and 0 otherwise: stored 1 and set 1 gives 1, stored -1 and set 1
     * gives 0, and a new package gives 0. A database failure is swallowed, which leaves the map
     * already changed and returns 0.
     */
    public int setProtectionType(String packageName, int type) {
        Integer old = 0;
        synchronized (protectionTypes) {
            old = protectionTypes.put(packageName, type);
        }
        try {
            ContentValues appvalues = new ContentValues();
            appvalues.put("p_name", packageName);
            appvalues.put("p_type", type);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.replace("apprunning", null, appvalues);
            db.close();
            if (old != null && type == old) {
                return old;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * This does nothing until getInstance has created the object.
     */
    public static void notifyChange(String packageName) {
        if (instance != null) {
            instance.dispatchProtectionChanged(packageName);
        }
    }

    private void dispatchProtectionChanged(String packageName) {
        synchronized (listeners) {
            for (ProtectionListener l : listeners) {
                l.onProtectionChanged(packageName);
            }
        }
    }

    /**
     * Deletes the row and then calls removeProtection on the singleton, which deletes the row
     * again, drops the map entry and tells the listeners.
     */
    public void deleteProtectionRecord(Context context, String packageName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("apprunning", "p_name=?", new String[]{
                packageName
        });
        db.close();
        if (instance != null) {
            instance.removeProtection(packageName);
        }
    }

    public void addListener(ProtectionListener listener) {
        synchronized (listeners) {
            // contains relies on equals, so a listener equal to one already registered is not
            // added again.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(ProtectionListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * The map entry and the database row are removed together under the map's lock. Listeners are
     * told afterwards under their own lock, even if the delete failed.
     */
    public void removeProtection(String packageName) {
        synchronized (protectionTypes) {
            protectionTypes.remove(packageName);

            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete("apprunning", "p_name=?", new String[]{
                        packageName
                });
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        synchronized (listeners) {
            for (ProtectionListener l : listeners) {
                l.onProtectionRemoved(packageName);
            }
        }
    }

    /**
     * Returns STATE_NONE (0) for a package with no entry.
     */
    public int getProtectionType(String packageName) {
        synchronized (protectionTypes) {
            if (protectionTypes.containsKey(packageName)) {
                return protectionTypes.get(packageName);
            }
        }
        return AppManager.STATE_NONE;
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<String, Integer> getProtectionTypes() {
        return protectionTypes;
    }

    public boolean isProtectionEmpty() {
        synchronized (protectionTypes) {
            return protectionTypes.isEmpty();
        }
    }

    private static String foregroundPackage = null;

    /**
     * Looks up the foreground package again when more than thirty seconds have passed since the
     * last lookup. Because the stored time starts at 0, a first call in the first thirty seconds
     * after boot returns null without a lookup.
     */
    public static String getForegroundPackage() {
        long now = SystemClock.elapsedRealtime();
        if (foregroundPackageTime + FOREGROUND_CACHE_MS < now) {
            foregroundPackage = MemoryInfo.getForegroundPackage(BoostApplication.getInstance());
            foregroundPackageTime = SystemClock.elapsedRealtime();
        }

        return foregroundPackage;
    }

    private static long foregroundPackageTime = 0;

    private static String homePackage = null;

    private static long homePackageTime = 0;

    /**
     * Resolves the default home activity every five minutes. If that fails, the launcher list is
     * used only when it holds exactly one package; otherwise the previous value is kept, which may
     * be null. The timestamp is reset even when the lookup fails.
     */
    public static String getHomePackage() {
        long now = SystemClock.elapsedRealtime();
        if (homePackageTime + HOME_CACHE_MS < now) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            PackageManager pm = BoostApplication.getInstance().getPackageManager();
            ResolveInfo resolveInfo = null;
            try {
                resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            } catch (SecurityException se) {
            }
            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                homePackage = resolveInfo.activityInfo.packageName;
            } else {
                ArrayList<String> homes = getLauncherPackages();
                if (homes.size() == 1) {
                    homePackage = homes.get(0);
                }
            }
            homePackageTime = SystemClock.elapsedRealtime();
        }

        return homePackage;
    }

    /**
     * Entries that end in "." match as prefixes, and all other entries must match exactly.
     */
    private static final String[] SYSTEM_PACKAGE_PREFIXES = {
            "com.android.providers.", "system", "com.android.phone",
            "android", "com.android.systemui", "com.android.defcontainer",
            "com.google.android.gsf.login", "com.google.android.partnersetup",
            "com.google.android.backuptransport",
    };

    /**
     * 是否为关键系统包；以 "." 结尾的项按前缀匹配
     */
    public static boolean isSystemPackage(String packageName) {
        for (String prefix : SYSTEM_PACKAGE_PREFIXES) {
            if (packageName.equals(prefix)
                    || (prefix.endsWith(".") && packageName.startsWith(prefix))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 进程所属包名：processName 在 pkgList 中时返回它，否则返回 pkgList 的最后一项，
     * pkgList 为空时返回 processName
     */
    public static String getProcessPackage(
            ActivityManager.RunningAppProcessInfo processInfo) {
        String packageName = processInfo.processName;
        String mainPackage = null;

        if (processInfo.pkgList != null) {
            for (String pkg : processInfo.pkgList) {
                if (pkg.equals(packageName)) {
                    return packageName;
                }
                mainPackage = pkg;
            }
        }

        if (mainPackage != null) {
            return mainPackage;
        }

        return packageName;
    }

    /**
     * Returns false for uids below 10000 such as 1000, for the listed system packages and for this
     * app's own package, and true for everything else.
     */
    public static boolean isProtectableApp(String packageName, int uid) {
        // 系统应用不能被杀
        if (uid < 10000) {
            return false;
        }

        // 一些关键的系统应用
        if (isSystemPackage(packageName)) {
            return false;
        }

        // 清理自己
        if (AppConstants.PACKAGE_PREFIX.equals(packageName)) {
            return false;
        }

        return true;
    }

    /**
     * Returns true for the current foreground or home package, a process marked foreground, or any
     * package that can act as home.
     */
    public static boolean isKeyApp(ProcessInfo item) {
        // 前台应用或桌面应用
        if (item.packageName.equals(getForegroundPackage()) || item.packageName.equals(getHomePackage())) {
            return true;
        }
        // 判断前台进程 foreground为true
        if (item.foreground) {
            return true;
        }
        // Home应用
        if (getLauncherPackages().contains(item.packageName)) {
            return true;
        }

        return false;
    }

    /**
     * Matches exactly, or by prefix for entries ending in ".". The list is empty until
     * loadProcessWhiteList has run.
     */
    public static boolean isProcessWhiteListed(String packageName, boolean autoRun) {

        for (String prefix : processWhiteList) {
            if (packageName.equals(prefix)
                    || (prefix.endsWith(".") && packageName
                    .startsWith(prefix))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks in order the stored protection type, the user's whitelist, the system whitelist, its
     * first entry and the process whitelist. The first match returns true.
     */
    public static boolean isSuggestProtected(String packageName) {
        Log.d(LOG_TAG, "isSuggestProtectedForLandingPage:" + packageName);
        // 已标记为保护
        if (getInstance(BoostApplication.getInstance()).getProtectionType(packageName) == AppManager.STATE_PROTECTED) {
            return true;
        }

        // 当前用户的手工白名单App
        if (WhitelistManager.getInstance(BoostApplication.getInstance()).isWhitelisted(packageName)) {
            return true;
        }

        // 系统白名单App
        if (isInSystemWhiteList(packageName)) {
            return true;
        }

        // 系统白名单首项
        if (isPrimarySystemApp(packageName)) {
            return true;
        }

        if (isInProcessWhiteList(packageName)) {
            return true;
        }
        return false;
    }

    public static boolean isInProcessWhiteList(String packageName) {
        for (String prefix : processWhiteList) {
            if (packageName.equals(prefix) || (prefix.endsWith(".") && packageName.startsWith(prefix))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isForegroundOrHomePackage(String packageName) {
        return packageName.equals(getForegroundPackage()) || packageName.equals(getHomePackage());
    }

    /**
     * Compares only against the first line of the system whitelist, and an empty whitelist never
     * matches.
     */
    public static boolean isPrimarySystemApp(String packageName) {
        if (systemWhiteList.length > 0) {
            if (packageName.equals(systemWhiteList[0])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact match only, with no prefix entries.
     */
    public static boolean isInSystemWhiteList(String packageName) {
        if (packageName == null) {
            return false;
        }

        for (String item : systemWhiteList) {
            if (packageName.equals(item)) {
                return true;
            }
        }
        return false;
    }

    public interface ProtectionListener {
        void onProtectionRemoved(String packageName);// 移除保护

        void onProtectionChanged(String packageName);// 保护变化
    }

    /**
     * A checked item is stored as STATE_NORMAL and an unchecked one as STATE_PROTECTED, both saved
     * through setProtectionType.
     */
    public void applyProtectionState(ProcessInfo item) {
        // 1.计算应用状态
        int state = item.checked ? STATE_NORMAL : STATE_PROTECTED;
        // 2.存入数据库
        setProtectionType(item.packageName, state);
    }

    /**
     * publish gives outside callers access to the protected publishProgress. setTotal receives the
     * process count before any item is published.
     */
    public static abstract class ProgressTask<T, V, S> extends AsyncTask<T, V, S> {
        public abstract void setTotal(int total);

        public void publish(V... items) {
            publishProgress(items);
        }
    }

    public static final String PROCESS_WHITE_LIST_FILE = "process_white_list.txt";

    public static final String SYSTEM_WHITE_LIST_FILE = "system_white_list.txt";

    /**
     * Applies FILTER_AUTO_CHECKED, which leaves out protected packages and items that are not
     * checked.
     */
    public static List<ProcessInfo> getRunningProcesses(Context context, ActivityManager am, HashMap<String, ProcessInfo> apps, boolean fromManager,
                                                       boolean keyApp, ProgressTask<Void, ProcessInfo, Void> task) {
        return getRunningProcessesFiltered(context, am, apps, fromManager, keyApp, task, FILTER_AUTO_CHECKED);
    }

    /**
     * In this mode items are shown whether or not they are checked, and protected packages are
     * kept.
     */
    public static final int FILTER_NONE =  0;  // No filtering; return all running apps 不过滤 展示全部apk

    public static final int FILTER_AUTO_CHECKED = 1;  // Don't include auto started
    // apps 不显示保护和系统的进程

    public static List<ProcessInfo> getRunningProcessesFiltered(Context context, ActivityManager am, HashMap<String, ProcessInfo> apps, boolean fromManager,
                                                               boolean keyApp, ProgressTask<Void, ProcessInfo, Void> task, int filter_mode) {
        SystemClock.elapsedRealtime();

        // Running processes are handled first and running services second. Both add to the
        // caller's apps map, which stops a package from being set up twice within the call or
        // across calls that share the map. Each item is published to the task and added to the
        // results when it is visible under filter_mode.
        final List<ProcessInfo> results = new ArrayList<ProcessInfo>();
        final List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        // A null process list gives an empty result without looking at services.
        if (procList == null) {
            return results;
        }

        if (task != null) {
            // The total counts processes only. Service items are published as well but are not
            // part of it.
            task.setTotal(procList.size());
        }

        // Get running services
        final List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(100);

        final AppManager pm = getInstance(context);

        ProcessInfo item;
        for (ActivityManager.RunningAppProcessInfo p : procList) {
            String packageName = getProcessPackage(p);
            if (WhitelistManager.getInstance(context).isWhitelisted(packageName)) {
                continue;
            }

            // An item already in the map skips setup and only gains this pid.
            item = apps.get(packageName);//避免重复策略

            if (item == null) {
                //判断能否被保护，系统应用等不能被保护
                if (!isProtectableApp(packageName, p.uid)) {
                    if (task != null) {
                        task.publish();//发送空数据
                    }
                    continue;
                }
                item = new ProcessInfo();
                if (fromManager) {
                    AppEntry app = AppManager2.getAppOrStub(packageName);
                    item.updateFromInfo(app, p);//刷新类型到APP
                } else {
                    item.updateProcess(packageName, p);
                    item.system = PackageUtils.isAppProtected(context, packageName);
                }
                // Set auto start flag
                item.evaluateSelection(pm);


                // This is myself
                if (AppConstants.PACKAGE_PREFIX.equals(packageName)) {
                    item.checked = false;
                    item.unselectable = true;
                    item.suggestedProtected = true;
                }

                // 选中的是不是关键App 如果是，不是选中
                if (keyApp && item.checked && isKeyApp(item)) {
                    item.checked = false;
                }

            }//避免重复策略  END
            //已经保护的应用在此模式下跳过
            if (pm.getProtectionType(packageName) == AppManager.STATE_PROTECTED && filter_mode == FILTER_AUTO_CHECKED) {
                continue;
            }

            // The pid and uid are recorded even for an existing item, which may already hold pids
            // from earlier calls.
            item.addPid(p.pid);
            //当前缓存Map无此进程
            apps.put(packageName, item);

            item.uid = p.uid;

            // With one-time fill-up from external sources App Manager, hide
            // deleted applications
            if (fromManager && !item.isValid()) {
                continue;
            }

            // Report back
            if (task != null) {
                task.publish(item);//发送实际数据
            }

            // 去重--是实际需要的，有就不再加入展示数据
            addIfVisible(item, results, filter_mode);
        }

        if (serviceList != null) {
            for (ActivityManager.RunningServiceInfo srv : serviceList) {
                if (!srv.started || srv.restarting > 0) {
                    continue; // Currently stopping or crashing; we don't care!
                }
                String packageName = srv.service.getPackageName();
                if (WhitelistManager.getInstance(context).isWhitelisted(packageName)) {
                    continue;
                }

                // A package already set up by the process loop is not set up again here.
                item = apps.get(packageName);
                if (item == null) {
                    // Don't duplicate entries if the services have already been
                    // taken into program cache
                    if (!isProtectableApp(packageName, srv.uid)) {
                        continue;
                    }
                    item = new ProcessInfo();

                    if (fromManager) {
                        AppEntry app = AppManager2.getAppOrStub(packageName);
                        item.updateFromServiceInfo(app, srv);
                    } else {
                        item.updateService(packageName, srv);
                        item.system = PackageUtils.isAppProtected(context, packageName);
                    }

                    // Verify process information with auto start setting
                    item.evaluateSelection(pm);

                    // 选中的是不是关键App 如果是，不是选中
                    if (keyApp && item.checked && isKeyApp(item)) {
                        item.checked = false;
                    }
                }

                //已经保护的应用在此模式下跳过
                if (pm.getProtectionType(packageName) == AppManager.STATE_PROTECTED && filter_mode == FILTER_AUTO_CHECKED) {
                    continue;
                }
                item.addPid(srv.pid);

                item.uid = srv.uid;

                apps.put(packageName, item);

                if (fromManager && !item.isValid()) {
                    continue;
                }
                // Report back
                if (task != null) {
                    task.publish(item);
                }

                // 去重--是实际需要的，有就不再加入展示数据
                addIfVisible(item, results, filter_mode);
            }
        }

        return results;
    }

    /**
     * Adds the item once, using ProcessInfo's equals for the check, and only when it is checked or
     * the mode is FILTER_NONE.
     */
    private static void addIfVisible(ProcessInfo ps, List<ProcessInfo> items, int filter_mode) {
        // 去重
        if (!items.contains(ps)) {
            if (ps.checked || filter_mode == FILTER_NONE) {
                items.add(ps);
            }
        }
    }

    /**
     * This differs from hasUsageStatsPermission: below O the mode stays 0, MODE_ALLOWED, so it
     * returns true, and MODE_DEFAULT counts as not granted instead of falling back to the
     * permission check.
     */
    public boolean isUsageAccessGranted(Context context) {

        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = 0;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                    context.getPackageName());
        }
        return (mode == AppOpsManager.MODE_ALLOWED);
    }
}
