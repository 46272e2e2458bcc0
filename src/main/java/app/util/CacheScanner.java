/*
 * Sizes each installed app's cache, records every non-empty one as an APP_CACHE item and reports
 * the sum to the handler. updateProgress sets running around scanCaches, which hands the app list
 * to THREADS worker tasks that take indexes from a shared counter, then waits on a latch until
 * every worker ends. Static helpers pass through to ExternalStorage, and clearCache asks the
 * system to free caches.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class CacheScanner extends TrashScanner2 {

    /**
     * This is also the latch count, so each worker must count down exactly once; the finally block
     * makes sure it does.
     */
    private static final int THREADS = 2;

    public CacheScanner(Context context, TrashHandler handler) {
        super(context, handler);
    }

    @Override
    public void updateProgress(int percent) {
        running = true;
        scanCaches(percent);
        running = false;
    }

    private long scanCaches(final int percent) {
        final long startTime = System.currentTimeMillis();
        if (cancelled) return 0;

        final PackageManager pm = context.getPackageManager();
        // If listing apps throws, applist stays null and count is 0, so each worker stops on its
        // first index check without calling applist.get.
        List<ApplicationInfo> apps = null;
        try {
            apps = pm.getInstalledApplications(0);
        } catch (Exception e) {
        }
        final List<ApplicationInfo> applist = apps;
        final long[] cacheSize = new long[1];
        final int count = applist == null ? 0 : applist.size();

        // With no apps the handler still gets the whole percent, so progress does not stall.
        if (count == 0)
            handler.updateProgress(percent, null);

        final AtomicInteger progress = new AtomicInteger(0);
        final Object lock = new Object();

        CountDownLatch latch = new CountDownLatch(THREADS);
        for (int i = 0; i < THREADS; i++) {
            final CountDownLatch doneLatch = latch;
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (!cancelled) {
                            // getAndIncrement gives each index to exactly one worker; with 5 apps,
                            // the two workers share indexes 0 to 4, and a worker that draws 5 or
                            // more stops.
                            int index = progress.getAndIncrement();
                            if (index >= count) break;

                            ApplicationInfo appInfo = applist.get(index);

                            // One fixed package name is skipped before any progress is shown for
                            // it.
                            if (TextUtils.equals("com.psafe.msuite",
                                    appInfo.packageName)) continue;

                            // Progress is computed from the app's index, so workers that finish
                            // out of order can report it out of order.
                            int itemProgress = segmentShare(percent, index, count);
                            String appName = appInfo.loadLabel(pm).toString();
                            handler.updateProgress(itemProgress, appName);

                            String packageName = appInfo.packageName;

                            if (shouldSkip(packageName, appInfo.uid)) continue;

                            long size = ExternalStorage.getPackageCacheSize(context, packageName, true);

                            // A size computed after cancellation is dropped rather than recorded.
                            if (cancelled) break;

                            // Both workers write to the recorder and the running total, so the
                            // lock guards both; a continue inside the block still releases it.
                            synchronized (lock) {
                                if (size < 0 || size == 0) continue;

                                ApkInfo item = new ApkInfo();
                                item.type = TrashType.APP_CACHE;
                                item.packageName = appInfo.packageName;
                                item.appName = appName;
                                item.path = appInfo.sourceDir;
                                item.size = size;
                                recorder.record(TrashType.APP_CACHE, item);

                                cacheSize[0] += size;
                            }

                        }
                    } finally {
                        doneLatch.countDown();
                    }
                }
            });
        }

        try {
            // An interrupt is ignored and the method goes on at once, so workers may still be
            // running when the total is read.
            latch.await();
        } catch (InterruptedException e) {
        }

        // A cancelled scan returns its partial total without reporting it.
        if (cancelled) return cacheSize[0];

        // Marking a finished scan as cancelled makes any later call on this scanner return 0
        // straight away.
        cancelled = true;

        handler.reportItem(TrashType.APP_CACHE, cacheSize[0]);

        return cacheSize[0];
    }

    public static void init(Context context) {
        ExternalStorage.init(context);
    }

    /**
     * Asks the system to free all app caches (freeStorageAndNotify, read by reflection as it is
     * hidden); without the permission the system refuses and nothing is cleared.
     */
    public static void clearCache(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class)
                    .invoke(pm, Long.MAX_VALUE, null);
        } catch (Exception e) {
        }
    }

    public static long getPackageCacheSize(Context context, String packageName) {
        return ExternalStorage.getPackageCacheSize(context, packageName, true);
    }
}
