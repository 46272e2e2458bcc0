/*
 * Scans storage roots for trash of installed apps and for leftovers of removed apps, matching
 * hashed directory and package names against CacheTrashDatabase. runScan builds that index first,
 * then runs the rule-based directory scan (scanRoots) either inline or on its own thread,
 * depending on AppConstants.mode, while the calling thread scans leftover and per-app trash paths.
 * Both parts add to totalTrashSize under lock and set their own done flag; finishIfDone, called as
 * each part ends, reports the APP_TRASH_FILE total once both are done and then clears running.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 垃圾扫描，包含包名计算
 */
public class TrashScanner extends AbstractScanner {

    /**
     * Sum of both scan parts, which may run on different threads; changed only under lock.
     */
    private long totalTrashSize = 0;

    private Object lock = new Object();

    private boolean trashDone;

    private boolean leftoverDone;

    /**
     * Rules for installed packages; sizeInRoot groups them by directory.
     */
    private List<TrashItem2> residueRules;

    private ScanResult matchResult;

    /**
     * Maps the hash of a lowercased package name back to the package name.
     */
    private Map<String, String> packageNames;

    /**
     * Maps the hash of a top-level directory name back to the name.
     */
    private HashMap<String, String> dirNames;

    /**
     * Path prefixes that leftover and trash matches must not start with; loaded once per scanner.
     */
    private String[] ignoredPrefixes;

    private String[] scanRoots;

    private AppInfoLoader cacheManager = null;

    private long spareSize;

    public TrashScanner(Context context, TrashHandler handler) {
        super(context, handler);

        cacheManager = AppInfoLoader.getInstance(context);
        scanRoots = handler.getScanPaths();
    }

    @Override
    public void updateProgress(int percent) {
        running = true;
        runScan(percent);

        // When both parts ended during runScan, finishIfDone has already reported; if the rule
        // scan is still on its thread, running stays true so its finishIfDone can report.
        if (leftoverDone && trashDone) {
            running = false;
        }
    }

    private void runScan(final int percent) {
        if (cancelled) return;

        matchResult = buildIndex();

        // Percent is split in three; for 100, indexing gets 12, the rule scan 25 and the leftover
        // scan the remaining 63.
        final int leftOverPercent = percent / 8;
        handler.updateProgress(leftOverPercent, null);

        if (cancelled) return;

        final int trashPercent = percent / 4;

        if (AppConstants.mode == 1) {
            scanRoots(trashPercent);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    scanRoots(trashPercent);
                }
            }).start();
        }

        // 残留
        int otherPercent = percent;
        otherPercent -= leftOverPercent;
        otherPercent -= trashPercent;
        scanLeftoverFiles(otherPercent);
    }

    private void scanLeftoverFiles(final int percent) {
        // Without an index, the leftover part reports zero and marks itself done, so the rule scan
        // can still finish the report.
        if (matchResult == null) {

            handler.updateProgress(percent, null);
            handler.reportItem(TrashType.UNINSTALLED_APP, 0);

            leftoverDone = true;

            finishIfDone();
            return;
        }

        List<TrashPackage> items = matchResult.categories;
        List<TrashRecord> records = matchResult.records;

        int leftoverItemCount = items != null ? items.size() : 0;
        int scanItemCount = records != null ? records.size() : 0;

        // 残留
        int itemCount = leftoverItemCount + scanItemCount;

        // Each item is tried under every root, so 3 packages and 2 records on 2 roots give 10
        // progress steps.
        int total = itemCount * scanRoots.length;

        if (total == 0)
            handler.updateProgress(percent, null);

        long size = 0;

        int counter = 0;
        if (items != null) {
            for (String root : scanRoots) {
                for (TrashPackage info : items) {
                    File packageItem = new File(root, info.path);
                    int progress = segmentShare(percent, counter, total);
                    counter++;

                    // Missing or ignored paths still advance progress so the share adds up.
                    if (!packageItem.exists() || isIgnored(info.path)) {
                        handler.updateProgress(progress, null);
                        continue;
                    }

                    handler.updateProgress(progress, info.name);
                    ScanResult2 trashItem = toLeftoverItem(info, packageItem);
                    if (!cancelled) {
                        recorder.record(TrashType.UNINSTALLED_APP, trashItem);
                        size += trashItem.size;
                    }
                }
            }
        }

        long cacheSize = 0;
        if (records != null) {
            for (String root : scanRoots) {
                for (TrashRecord item : records) {
                    File residueItem = new File(root, item.path);

                    int progress = segmentShare(percent, counter, total);
                    counter++;

                    if (!residueItem.exists() || isIgnored(item.path)) {
                        handler.updateProgress(progress, null);
                        continue;
                    }

                    // Record package names are hashes; packageNames turns them back into real
                    // names before the app lookup.
                    AppInfoSnapshot info = cacheManager.findByPackage(packageNames.get(item.packageName));
                    String appName = info != null ? info.getLabel() : null;

                    handler.updateProgress(progress, appName);

                    // No item is built when the app lookup fails, so these paths only count for
                    // installed apps.
                    ScanResult2 cacheItem = toAppTrashItem(item, residueItem, info);
                    if (!cancelled && cacheItem != null) {
                        recorder.record(TrashType.APP_TRASH_FILE, cacheItem);

                        cacheSize += cacheItem.size;
                    }
                }
            }
        }

        // Leftover size is reported on its own; per-app trash joins the shared total reported
        // later.
        handler.reportItem(TrashType.UNINSTALLED_APP, size);

        synchronized (lock) {
            totalTrashSize += cacheSize;
        }
        leftoverDone = true;
        finishIfDone();
    }

    private long scanRoots(int percent) {
        // A cancelled rule scan still marks itself done, so the other part can finish the report.
        if (cancelled) {
            trashDone = true;
            finishIfDone();
            return 0;
        }

        long startTime = SystemClock.uptimeMillis();

        long trashSize = 0;
        for (String root : scanRoots) {
            trashSize += sizeInRoot(root);
        }

        synchronized (lock) {
            totalTrashSize += trashSize;
        }

        handler.updateProgress(percent, null);

        trashDone = true;
        finishIfDone();

        return trashSize;
    }

    /**
     * Groups the rules whose category directory exists under root, keyed by that directory, so
     * rules sharing a directory are handled together.
     */
    private long sizeInRoot(String root) {
        Map<File, List<TrashItemHolder>> categories = new HashMap<File, List<TrashItemHolder>>();

        // Null when buildIndex found no directories, in which case nothing is grouped and the size
        // is 0.
        List<TrashItem2> trashList = residueRules;
        if (trashList != null)
            for (TrashItem2 item : trashList) {
                if (cancelled) return 0;

                File trashDir = new File(root, item.category);
                if (trashDir.exists()) {
                    List<TrashItemHolder> items = categories.get(trashDir);
                    if (items == null) {
                        items = new ArrayList<TrashItemHolder>();
                        items.add(new TrashItemHolder(item));
                        categories.put(trashDir, items);
                    } else {
                        items.add(new TrashItemHolder(item));
                    }
                }
            }

        long size = 0;
        for (Map.Entry<File, List<TrashItemHolder>> entry : categories.entrySet()) {
            if (cancelled) return size;

            File dir = entry.getKey();
            List<TrashItemHolder> items = entry.getValue();

            FileStats.record(dir, items, 0);

            for (TrashItemHolder item : items) {
                if (cancelled) return size;

                // Here each entry of pkgNames is used as a file path and passed to FileStats.visit
                // with its holder.
                for (String packageName : item.pkgNames) {
                    File packageItem = new File(packageName);
                    FileStats.visit(packageItem, item);
                }

                // Only holders that end with both a non-zero size and a non-zero time are
                // reported.
                if (item.size != 0 && item.time != 0) {
                    size += reportTrashFile(dir, item);
                }
            }
        }

        return size;
    }

    private long reportTrashFile(File dir, TrashItemHolder trashItemHolder) {
        String packageName = packageNames.get(trashItemHolder.item.name);

        AppEntry appEntry = null;
        try {
            appEntry = AppManager2.getAppOrThrow(packageName);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // A failed lookup leaves the label as an empty string.
        String appName = appEntry == null ? "" : appEntry.getLabel();

        ScanResult2 item = new ScanResult2();
        item.appName = appName;
        item.type = TrashType.APP_TRASH_FILE;
        item.path = dir.getAbsolutePath();
        item.packageName = packageName;
        item.ruleId = trashItemHolder.item.id;
        item.cleanFlag = trashItemHolder.item.size;
        // Items are selected by default only when the flag is exactly 1.
        item.defaultSelected = item.selected = (item.cleanFlag == 1);
        item.description = trashItemHolder.item.description;
        item.level = trashItemHolder.item.level;
        item.label = trashItemHolder.item.path;
        item.isDirectory = true;
        item.size = trashItemHolder.size;
        // The holder's time is cast to int and used as the file count.
        item.fileCount = (int) trashItemHolder.time;
        item.hasSubPaths = true;
        item.paths = trashItemHolder.pkgNames;

        if (!cancelled)
            recorder.record(TrashType.APP_TRASH_FILE, item);

        return item.size;
    }

    private void finishIfDone() {
        synchronized (lock) {
            // This needs running and both done flags; clearing running afterwards makes any later
            // call return, so the total is reported once.
            if (!running || !leftoverDone || !trashDone) return;

            handler.reportItem(TrashType.APP_TRASH_FILE, totalTrashSize);

            running = false;
        }
    }

    // -------------------------------------------------------------

    private boolean isIgnored(String path) {
        // A null prefix list or path counts as not ignored.
        if (ignoredPrefixes == null || path == null) return false;

        for (String ig : ignoredPrefixes) {
            if (path.startsWith(ig))
                return true;
        }

        return false;
    }

    /**
     * Collects installed package names and the top-level directory names under every root, hashes
     * both, and queries the database with them; it also sets packageNames, dirNames, residueRules
     * and ignoredPrefixes. Returns null when no root holds a directory, leaving those fields
     * unset.
     */
    private ScanResult buildIndex() {
        List<String> packageNames = new ArrayList<String>();

        PackageManager pm = context.getPackageManager();
        // If listing apps throws, the list stays empty and only directories are matched.
        List<ApplicationInfo> apps = Collections.emptyList();
        try {
            apps = pm.getInstalledApplications(0);
        } catch (Exception e) {
        }

        for (ApplicationInfo info : apps) {
            packageNames.add(info.packageName);
        }

        List<String> result = new ArrayList<String>();
        for (String root : scanRoots) {
            File rootDir = new File(root);
            String[] dirs = rootDir.list();
            if (dirs == null) continue;

            for (String dir : dirs) {
                File dirFile = new File(rootDir, dir);
                // A directory present on several roots is added once.
                if (dirFile.isDirectory() && !result.contains(dir)) {
                    result.add(dir);
                }
            }
        }

        int size = result.size();
        if (size == 0) return null;

        dirNames = new HashMap<String, String>(size);
        for (int i = 0; i < size; i++) {
            String ori = result.get(i);
            // Names are replaced by their hashes in place, and dirNames keeps the way back.
            result.set(i, PathHasher.hash(ori));
            dirNames.put(result.get(i), ori);
        }

        size = packageNames.size();
        this.packageNames = new HashMap<String, String>(size);
        for (int i = 0; i < size; i++) {
            String ori = packageNames.get(i);
            // Package names are lowercased before hashing; directory names are hashed as they are.
            packageNames.set(i, PathHasher.hash(ori.toLowerCase()));
            this.packageNames.put(packageNames.get(i), ori);
        }

        CacheTrashDatabase db = CacheTrashDatabase.getInstance();
        ScanResult cacheInfo = db.queryCacheAndTrash(result, packageNames, 1);

        residueRules = db.queryItemsByNames(packageNames, 1);

        if (ignoredPrefixes == null)
            ignoredPrefixes = db.getAllPaths();

        return cacheInfo;
    }

    private ScanResult2 toLeftoverItem(TrashPackage info, File item) {
        ScanResult2 residueItem = new ScanResult2();
        residueItem.packageName = info.packageNames;
        residueItem.type = TrashType.UNINSTALLED_APP;
        residueItem.path = item.getAbsolutePath();
        residueItem.cleanFlag = info.count;
        residueItem.defaultSelected = residueItem.selected = (residueItem.cleanFlag == 1);
        residueItem.title = "";
        residueItem.description = info.category;
        residueItem.isDirectory = item.isDirectory();
        residueItem.appName = info.name;

        // Index 0 of the result is taken as the file count and index 1 as the size.
        long[] value = TrashUtils.getFileStats(item, 20);
        residueItem.fileCount = (int) value[0];
        residueItem.size = value[1];

        return residueItem;
    }

    private ScanResult2 toAppTrashItem(TrashRecord info, File residueItem,
                                       AppInfoSnapshot infoSnapshot) {
        // Returns null without app info; the leftover scan then skips the path.
        if (infoSnapshot == null)
            return null;

        ScanResult2 item = new ScanResult2();
        item.appName = infoSnapshot == null ? "" : infoSnapshot.getLabel();
        item.type = TrashType.APP_TRASH_FILE;
        item.path = residueItem.getAbsolutePath();
        item.packageName = packageNames.get(info.packageName);
        item.cleanFlag = info.count;
        item.defaultSelected = item.selected = (item.cleanFlag == 1);
        item.title = info.title;
        item.description = info.description;
        item.level = info.level;
        item.label = info.label;
        item.isDirectory = residueItem.isDirectory();

        long[] value = TrashUtils.getFileStats(residueItem, 20);
        item.fileCount = (int) value[0];
        item.size = value[1];

        return item;
    }
}
