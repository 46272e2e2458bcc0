/*
 * Answers code, data or cache size queries for a package through one query method. From Android O
 * it asks StorageStatsManager about the default volume and the current user. Below O it calls the
 * hidden getPackageSizeInfo by reflection and waits for its callback. Any exception, a null
 * package or a missing context yields -1.
 */
package app.util;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reads a package's code, data and cache sizes from the system; -1 when they can't be read.
 */
public final class ExternalStorage {
    /**
     * Selects which of the three sizes query returns.
     */
    private static final int CODE = 0, DATA = 1, CACHE = 2;

    private static Context appContext;

    private ExternalStorage() {
    }

    public static void init(Context context) {
        // Stored as the fallback for callers that pass a null context; query returns -1 when
        // neither context is set.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * withExternal adds the cache under Android/data where the system counts it apart (below O).
     */
    public static long getPackageCacheSize(Context context, String pkg, boolean withExternal) {
        return query(context, pkg, CACHE, withExternal);
    }

    public static long getCodeSize(Context context, String pkg) {
        return query(context, pkg, CODE, false);
    }

    public static long getDataSize(Context context, String pkg) {
        return query(context, pkg, DATA, false);
    }

    private static long query(Context context, String pkg, int kind, boolean withExternal) {
        if (context == null) context = appContext;
        if (context == null || pkg == null) return -1;
        // withExternal is not read on this branch; the reported cache bytes are returned as they
        // are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                StorageStatsManager ssm = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                StorageStats stats = ssm.queryStatsForPackage(StorageManager.UUID_DEFAULT, pkg, Process.myUserHandle());
                return kind == CODE ? stats.getAppBytes() : kind == DATA ? stats.getDataBytes() : stats.getCacheBytes();
            } catch (Exception e) {
                return -1;
            }
        }
        final PackageStats[] result = new PackageStats[1];
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            PackageManager pm = context.getPackageManager();
            Method m = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            // The observer answers asynchronously, so the result comes back through a one-element
            // array and the latch.
            m.invoke(pm, pkg, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                    if (succeeded) result[0] = stats;
                    latch.countDown();
                }
            });
            // Waits at most five seconds. On a timeout or an unsuccessful callback, result[0]
            // stays null and the query returns -1.
            latch.await(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            return -1;
        }
        PackageStats s = result[0];
        if (s == null) return -1;
        if (kind == CODE) return s.codeSize;
        if (kind == DATA) return s.dataSize;
        // For example, cacheSize 100 and externalCacheSize 50 give 150 with withExternal and 100
        // without it.
        return withExternal ? s.cacheSize + s.externalCacheSize : s.cacheSize;
    }
}
