/*
 * Finds app cache trash and leftovers of uninstalled apps under each scan root, in stages that
 * share this object's state. updateProgress builds a hashed index from the cache database and the
 * installed packages. scanDirectories then walks each indexed key, turning database records into
 * reports and setting aside leaf directories it cannot resolve. processPendingPaths runs the regex
 * rules and keeps only the leftovers no rule covered, and scanCloud sends those to the cloud,
 * whose results go through handleCloudResults. The running totals trashSize and uninstalledSize
 * are reported once, by finishScan or by the cloud listener's onComplete, and either one sets
 * finished.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Relies on inherited state from AbstractScanner (context, handler, recorder, running, cancelled),
 * which every stage below reads or updates.
 */
public class TrashScanner3 extends AbstractScanner {

    /**
     * Passed to scanEntry as its per-call depth limit. A key equal to the /android/data/ key
     * raises that limit by one for its own subtree.
     */
    public static final int SCAN_DEPTH    = 3;
    public static final int START_DEPTH   = 0;
    public static final String TRASH_DB_TAG    = "TraversalScanner.TrashDB";
    private static final String TAG             = "TraversalScanner";
    private static final String TRASH_CLOUD_TAG = "TraversalScanner.TrashQueryCloud";
    private static final String TIME_TAG        = "TraversalScanner.Time";
    private static final String ANDROID_DATA_PATH = "/android/data/";

    /**
     * Scan roots from the handler. Most lookups join a root and a key by plain string
     * concatenation, so keys are treated as suffixes of the root.
     */
    private final String[] searchPaths;
    /**
     * Passed only to the database queries. scanEntry's recursion uses its own maxDepth parameter,
     * which hides this field.
     */
    private final int maxDepth;
    /**
     * Becomes true only in finishScan or in the cloud listener's onComplete.
     */
    private boolean finished = false;

    /**
     * Lowercased keys of leaf directories that no record matched. processPendingPaths reads them
     * and then clears the list.
     */
    private final List<String> pendingPaths   = new ArrayList<String>();
    /**
     * Pending paths that no regex rule hit. These are the only paths sent to the cloud query.
     */
    private final List<String> matchedPaths   = new ArrayList<String>();
    /**
     * Maps each hashed lowercase package name to the installed package name. recordTrash reports
     * an app-trash record only when its hash is a key here.
     */
    private Map<String, String> appLabels     = new HashMap<String, String>();
    private long trashSize = 0;
    private long uninstalledSize = 0;

    /**
     * Maps each hashed cache path back to its normalized form. It is passed to the database so
     * results can be tied to real paths.
     */
    private HashMap<String, String> pathNameMap;
    /**
     * buildUninstalledRecord drops every package this filter accepts.
     */
    private Filter<TrashPackage> packageFilter;
    /**
     * Regex rules for installed packages, consumed by scanTasks on every root.
     */
    private List<TrashItem2> scanRules;
    /**
     * Rules compared to a key exactly, ignoring case.
     */
    private List<FilePathBean> excludeRules;
    /**
     * Rules compared only after PathUtils.toKey is applied.
     */
    private List<FilePathBean> cloudExcludeRules;
    private Map<File, List<TrashItemHolder>> taskMap = new HashMap<File, List<TrashItemHolder>>();
    /**
     * Records found by the local walk. handleCloudResults skips cloud items whose path is already
     * here, so nothing is reported twice.
     */
    private List<TrashPackage> uninstalledItems = new ArrayList<TrashPackage>();
    private List<TrashRecord> trashItems = new ArrayList<TrashRecord>();

    public TrashScanner3(Context context, TrashHandler handler, int maxDepth) {
        super(context, handler);
        this.searchPaths = handler.getScanPaths();
        this.maxDepth = maxDepth;
    }

    /**
     * A call made while running is already true returns at once. Progress is split into a database
     * share and a scan share, for example maxProgress 800 gives cap 100 and leaves 700 for
     * scanDirectories.
     */
    @Override
    public void updateProgress(int maxProgress) {
        if (running) return;
        running = true;
        if (cancelled) return;
        long now = System.currentTimeMillis();
        // The local trash table is reset once a week
        if (now - TrashCloudPrefs.getUnClean() >= TimeUnit.DAYS.toMillis(7)) {
            TrashCloudPrefs.setUnClean(now);
            CacheTrashDatabase.getInstance().resetTable();
        }
        // The list returned here is rewritten in place into hashes by loadTrashIndex.
        List<String> trashPaths = loadTrashPaths();
        long dbStart = System.currentTimeMillis();
        Map<String, ScanResult> trashIndex = loadTrashIndex(trashPaths);
        reportStage("DB", dbStart);
        int cap = maxProgress / 8;
        handler.updateProgress(cap, null);
        if (cancelled) return;
        scanDirectories(trashIndex, maxProgress - cap);
        // While the cloud query is still pending, running stays true, and the listener's
        // onComplete clears it later.
        if (finished) {
            running = false;
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * A null index skips straight to the final report. Each key is scanned under the first root
     * where it exists, because of the break. The budget is split into quarters, for example
     * baseProgress 700 gives step 175: 175 at the start, 175 after the regex stage, and 350 left
     * for the cloud stage.
     */
    private void scanDirectories(Map<String, ScanResult> trashIndex, int baseProgress) {
        if (trashIndex == null) {
            finishScan(baseProgress);
            return;
        }
        long start = System.currentTimeMillis();
        int step = baseProgress / 4;
        handler.updateProgress(step, null);
        for (Map.Entry<String, ScanResult> entry : trashIndex.entrySet()) {
            for (String searchPath : searchPaths) {
                if (new File(searchPath, entry.getKey()).exists()) {
                    scanEntry(START_DEPTH, SCAN_DEPTH, entry.getKey(), entry.getValue(), searchPath);
                    break;
                }
            }
        }
        reportStage("sd卡递归", start);
        long regexStart = System.currentTimeMillis();
        processPendingPaths(step);
        reportStage("正则递归", regexStart);
        int remaining = baseProgress - step - step;
        scanCloud(matchedPaths, remaining);
    }

    /**
     * Reports the sizes found for both trash types and marks the scan done. It is called when
     * there is no index to walk or no path left for the cloud stage.
     */
    private void finishScan(int baseProgress) {
        // Marks the cloud scan as done even when no cloud query was sent.
        handler.updateProgress(baseProgress, null);
        handler.reportItem(TrashType.APP_TRASH_FILE, trashSize);
        handler.reportItem(TrashType.UNINSTALLED_APP, uninstalledSize);
        finished = true;
        running = false;
        TrashCloudPrefs.setAlreadyCloudyScan(true);
    }

    /**
     * With no leftover paths there is nothing to ask, so the scan ends here. Otherwise the paths
     * are queued in PathQueue before the query is started, and the listener turns results into
     * records and issues the final report on completion.
     */
    private void scanCloud(List<String> matchedPaths, final int baseProgress) {
        if (matchedPaths == null || matchedPaths.size() == 0) {
            finishScan(baseProgress);
            return;
        }
        registerPaths(matchedPaths);
        long cloudStart = System.currentTimeMillis();
        CloudPathSync.QueryListener listener = new CloudPathSync.QueryListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(List<String> cachedPaths, List<CloudTrashItem> results) {
                // Each delivery of cloud items is turned into records against the current local
                // lists.
                handleCloudResults(results, baseProgress);
            }

            @Override
            public void onComplete() {
                // Reports the same totals and sets the same flags as finishScan, after all cloud
                // results have added to the totals.
                handler.updateProgress(baseProgress, null);
                handler.reportItem(TrashType.APP_TRASH_FILE, trashSize);
                handler.reportItem(TrashType.UNINSTALLED_APP, uninstalledSize);
                finished = true;
                running = false;
                reportStage("云端全部", cloudStart);
                TrashCloudPrefs.setAlreadyCloudyScan(true);
            }

            @Override
            public void onError(int code) {
            }
        };
        CloudPathSync.getInstance().queryUnknownPaths(listener);
    }

    private void handleCloudResults(List<CloudTrashItem> results, int baseProgress) {
        if (results == null || results.isEmpty()) {
            updateProgress(baseProgress);
            return;
        }
        for (CloudTrashItem r : results) {
        }
        // Works in two passes. The first builds candidate records from the cloud data, and the
        // second reports only those whose path exists under a root.
        List<TrashRecord> pendingTrash = new ArrayList<TrashRecord>();
        List<TrashPackage> pendingUninstall = new ArrayList<TrashPackage>();
        for (CloudTrashItem result : results) {
            List<CloudTrashItem.PackageInfo2> packages = result.packageInfos;
            // A result is dropped if its path is missing under every search root.
            if (packages == null || packages.isEmpty() || hasMissingResidue(result)) {
                continue;
            }
            // The id must parse as a long. It becomes the record's timestamp and groups uninstall
            // entries, and a non-numeric id skips the whole item.
            long timestamp;
            try {
                timestamp = Long.valueOf(result.id);
            } catch (NumberFormatException e) {
                continue;
            }
            for (CloudTrashItem.PackageInfo2 pkg : packages) {
                // Hashed the same way as the appLabels keys, so recordTrash can find the installed
                // package for app-trash records.
                String hashed = PathHasher.hash(pkg.packageName.toLowerCase());
                boolean exists;
                // An installSuggestion of -1 skips the app-trash side. A path already found
                // locally is skipped, a suggestion of 0 creates nothing, and any other value
                // becomes the record's count, which later sets cleanFlag and default selection
                // when it equals 1.
                if (result.installSuggestion != -1) {
                    exists = false;
                    for (TrashRecord tr : trashItems) {
                        if (!tr.path.equalsIgnoreCase(result.path)) continue;
                        exists = true;
                        break;
                    }
                    if (!exists && result.installSuggestion != 0) {
                        TrashRecord tr = new TrashRecord();
                        tr.lastModified = timestamp;
                        tr.description = result.installDescription;
                        tr.packageName = hashed;
                        tr.count = result.installSuggestion;
                        tr.label = result.description;
                        tr.path = result.path;
                        tr.enabled = result.listId;
                        pendingTrash.add(tr);
                    }
                }
                // A path already found locally is skipped here too. For example, packages A and B
                // in one item with the same id give a single record with packageNames
                // "hash(A)+hash(B)".
                if (result.uninstallSuggestion != -1) {
                    exists = false;
                    for (TrashPackage tp : uninstalledItems) {
                        if (!tp.path.equalsIgnoreCase(result.path)) continue;
                        exists = true;
                        break;
                    }
                    if (!exists) {
                        // Entries with the same id share one record; their package names are joined with '+'
                        boolean matched = false;
                        for (TrashPackage tp : pendingUninstall) {
                            if (tp.timestamp != timestamp) continue;
                            matched = true;
                            if (!TextUtils.isEmpty(tp.packageNames)) {
                                tp.packageNames += "+" + hashed;
                            }
                            break;
                        }
                        // An uninstall suggestion of 0 creates no new uninstall record.
                        if (!matched && result.uninstallSuggestion != 0) {
                            TrashPackage tp = new TrashPackage();
                            tp.timestamp = timestamp;
                            tp.category = result.uninstallDescription;
                            tp.packageNames = hashed;
                            tp.count = result.uninstallSuggestion;
                            tp.name = pkg.appName;
                            tp.path = result.path;
                            tp.state = result.listId;
                            pendingUninstall.add(tp);
                        }
                    }
                }
            }
        }
        // Each record is reported once per root that holds its path, with collect false so it is
        // not added to the local lists.
        for (TrashRecord tr : pendingTrash) {
            for (String sp : searchPaths) {
                File file = new File(sp + tr.path);
                if (file.exists()) {
                    recordTrash(tr, file, false);
                }
            }
        }
        for (TrashPackage tp : pendingUninstall) {
            for (String sp : searchPaths) {
                File file = new File(sp + tp.path);
                if (file.exists()) {
                    recordTrash(tp, file, false);
                }
            }
        }
    }

    /**
     * Returns true only when no root contains the path, including when searchPaths is empty.
     */
    private boolean hasMissingResidue(CloudTrashItem result) {
        boolean missing = true;
        for (String sp : searchPaths) {
            File file = new File(sp + result.path);
            if (file.exists()) {
                missing = false;
                break;
            }
        }
        return missing;
    }

    /**
     * Splits each leftover path into segments for PathQueue. For example,
     * "/android/data/com.x/cache" queues "com.x" and "cache", and segments past the second, or
     * past the third for other paths, are dropped. The prefix check is case-sensitive, which works
     * here because scanSubDirs lowercased the pending keys.
     */
    private static void registerPaths(List<String> matchedPaths) {
        for (String path : matchedPaths) {
            if (TextUtils.isEmpty(path)) continue;
            if (path.startsWith(ANDROID_DATA_PATH)) {
                String[] parts = path.substring(ANDROID_DATA_PATH.length()).split(File.separator);
                // Short paths are padded with nulls to the expected number of parts
                if (parts.length < 2) {
                    String[] extended = new String[2];
                    for (int i = 0; i < parts.length; i++) {
                        extended[i] = parts[i];
                    }
                    parts = extended;
                }
                PathQueue.getInstance().enqueueShort(parts[0], parts[1]);
            } else {
                String[] parts = PathUtils.normalizePath(path).split(File.separator);
                if (parts.length < 3) {
                    String[] extended = new String[3];
                    for (int i = 0; i < parts.length; i++) {
                        extended[i] = parts[i];
                    }
                    parts = extended;
                }
                PathQueue.getInstance().enqueue(parts[0], parts[1], parts[2]);
            }
        }
    }

    /**
     * depth is raised before any check, so a top-level call with START_DEPTH 0 runs at depth 1.
     * With SCAN_DEPTH 3 a grandchild reaches depth 3 and is forced into leaf handling. An empty
     * whitelisted directory or an excluded path prunes its whole subtree.
     */
    private void scanEntry(int depth, int maxDepth, String key, ScanResult result, String searchPath) {
        depth++;
        if (PathUtils.toKey(ANDROID_DATA_PATH).equalsIgnoreCase(key)) {
            maxDepth++;
        }
        File dir = new File(searchPath + key);
        boolean isEmpty = isEmptyDir(dir);
        if (isEmpty && isWhitelisted(key)) {
            return;
        }
        if (isExcludedPath(key)) return;
        if (isExcludedAppPath(key)) return;
        if (depth < maxDepth) {
            matchEntry(isEmpty, maxDepth, key, result, searchPath, depth);
        } else {
            matchEntry(true, maxDepth, key, result, searchPath, depth);
        }
    }

    /**
     * A null or empty listing from TrashUtils.listSubDirs both count as empty.
     */
    private boolean isEmptyDir(File dir) {
        String[] subdirs = TrashUtils.listSubDirs(dir);
        return subdirs == null || subdirs.length == 0;
    }

    /**
     * Reads the exclude list from the database on every call and compares exactly, ignoring case.
     */
    private boolean isWhitelisted(String path) {
        String[] whitelist = CacheTrashDatabase.getScanExcludePaths();
        for (String wp : whitelist) {
            if (!wp.equalsIgnoreCase(path)) continue;
            return true;
        }
        return false;
    }

    /**
     * In leaf mode every record whose path starts with the key (case-sensitive) counts as a match,
     * but it is reported only if its file exists under the root. In non-leaf mode the first record
     * whose toKey equals the key reports the key directory itself, and the break ends only the
     * current loop, so categories are still checked. With no match, or no result at all, the walk
     * goes deeper.
     */
    private void matchEntry(boolean isEmpty, int maxDepth, String key, ScanResult result, String searchPath, int currentDepth) {
        if (result != null) {
            boolean matched = false;
            for (TrashRecord tr : result.records) {
                if (isEmpty) {
                    if (tr.path.startsWith(key)) {
                        File target = new File(searchPath + tr.path);
                        if (target.exists()) {
                            recordTrash(tr, new File(searchPath + tr.path), true);
                        }
                        matched = true;
                    }
                } else if (PathUtils.toKey(tr.path).equalsIgnoreCase(key)) {
                    File target = new File(searchPath + key);
                    recordTrash(tr, target, true);
                    matched = true;
                    break;
                }
            }
            for (TrashPackage tp : result.categories) {
                if (isEmpty) {
                    if (tp.path.startsWith(key)) {
                        File target = new File(searchPath + tp.path);
                        if (target.exists()) {
                            recordTrash(tp, new File(searchPath + tp.path), true);
                        }
                        matched = true;
                    }
                } else if (PathUtils.toKey(tp.path).equalsIgnoreCase(key)) {
                    File target = new File(searchPath + key);
                    recordTrash(tp, target, true);
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                scanSubDirs(isEmpty, maxDepth, key, result, searchPath, currentDepth);
            }
        } else {
            scanSubDirs(isEmpty, maxDepth, key, result, searchPath, currentDepth);
        }
    }

    /**
     * A leaf is queued for the regex and cloud stages. Otherwise each subdirectory's key is its
     * absolute path with the root prefix removed, lowercased, and any error from listFiles leaves
     * no children to visit.
     */
    private void scanSubDirs(boolean isEmpty, int maxDepth, String key, ScanResult result, String searchPath, int currentDepth) {
        if (isEmpty) {
            pendingPaths.add(key.toLowerCase());
        } else {
            MediaFile parent = new MediaFile(searchPath + key);
            File[] children = null;
            try {
                children = parent.listFiles();
            } catch (Throwable ignored) {
            }
            if (children != null && children.length > 0) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        String name = child.getAbsolutePath().substring(searchPath.length()).toLowerCase();
                        scanEntry(currentDepth, maxDepth, name, result, searchPath);
                    }
                }
            }
        }
    }

    /**
     * collect is true only for matches from the local walk, which adds them to the lists that
     * handleCloudResults checks. An app-trash record whose package lookup fails is still reported,
     * with an empty app name.
     */
    private void recordTrash(Object item, File file, boolean collect) {
        if (item instanceof TrashPackage) {
            TrashPackage tp = (TrashPackage) item;
            if (collect) {
                uninstalledItems.add(tp);
            }
            ScanResult2 record = buildUninstalledRecord(tp, file, collect);
            if (record != null) {
                recorder.report(TrashType.UNINSTALLED_APP, record);
            }
        } else if (item instanceof TrashRecord) {
            TrashRecord tr = (TrashRecord) item;
            if (collect) {
                trashItems.add(tr);
            }
            if (appLabels.get(tr.packageName) != null) {
                AppEntry app = null;
                try {
                    app = AppManager2.getAppOrThrow(appLabels.get(tr.packageName));
                } catch (Exception ignored) {
                }
                ScanResult2 record = buildAppTrashRecord(tr, file, app, collect);
                if (record != null) {
                    recorder.report(TrashType.APP_TRASH_FILE, record);
                }
            }
        }
    }

    /**
     * Returns null for packages the filter accepts, so only returned records add to
     * uninstalledSize. Index 0 of the file stats is the file count and index 1 is the size, and a
     * cleanFlag of 1 makes the record selected by default.
     */
    private ScanResult2 buildUninstalledRecord(TrashPackage tp, File file, boolean collect) {
        if (packageFilter.accept(tp)) return null;
        ScanResult2 record = new ScanResult2();
        record.packageName = tp.packageNames;
        record.type = TrashType.UNINSTALLED_APP;
        record.path = file.getAbsolutePath();
        record.cleanFlag = tp.count;
        boolean selected = record.cleanFlag == 1;
        record.defaultSelected = selected;
        record.selected = selected;
        record.title = "";
        record.description = tp.category;
        record.isDirectory = file.isDirectory();
        record.appName = tp.name;
        record.lastModified = tp.timestamp;
        long[] stats = TrashUtils.getFileStats(file, 20);
        record.fileCount = (int) stats[0];
        record.size = stats[1];
        uninstalledSize += record.size;
        return record;
    }

    /**
     * packageName is recovered as the real package name through appLabels. The record size is
     * added to trashSize before it is returned.
     */
    private ScanResult2 buildAppTrashRecord(TrashRecord tr, File file, AppEntry app, boolean collect) {
        ScanResult2 record = new ScanResult2();
        record.appName = app == null ? "" : app.getLabel();
        record.type = TrashType.APP_TRASH_FILE;
        record.path = file.getAbsolutePath();
        record.packageName = appLabels.get(tr.packageName);
        record.cleanFlag = tr.count;
        boolean selected = record.cleanFlag == 1;
        record.defaultSelected = selected;
        record.selected = selected;
        record.title = tr.title;
        record.level = tr.level;
        record.description = tr.description;
        record.label = tr.label;
        record.isDirectory = file.isDirectory();
        record.lastModified = tr.lastModified;
        long[] stats = TrashUtils.getFileStats(file, 20);
        record.fileCount = (int) stats[0];
        record.size = stats[1];
        trashSize += record.size;
        return record;
    }

    private List<String> loadTrashPaths() {
        CacheDirScanner scanner = new CacheDirScanner();
        return scanner.getCacheDirPaths(context);
    }

    /**
     * Each key is replaced in place by the hash of its normalized path, and the reverse mapping is
     * kept. mapPackageLabels must run before the filter and the queries, because it rewrites
     * packageNames into hashes, so the database is queried by hash.
     */
    private Map<String, ScanResult> loadTrashIndex(List<String> keys) {
        loadRules();
        pathNameMap = new HashMap<String, String>(keys.size());
        for (int i = 0; i < keys.size(); i++) {
            String normalized = PathUtils.normalizePath(keys.get(i));
            String hashed = PathHasher.hash(normalized);
            keys.set(i, hashed);
            pathNameMap.put(hashed, normalized);
        }
        CacheTrashDatabase db = CacheTrashDatabase.getInstance();
        List<String> packageNames = TrashUtils.getInstalledPackageNames();
        mapPackageLabels(packageNames);
        packageFilter = new PackageExcludeFilter(packageNames);
        scanRules = db.queryItemsByNames(packageNames, maxDepth);
        return db.groupByPackage(keys, maxDepth, pathNameMap);
    }

    /**
     * Replaces each name in place with its hash and records the reverse mapping in appLabels.
     */
    private void mapPackageLabels(List<String> packages) {
        if (packages == null || packages.size() == 0) return;
        int count = packages.size();
        for (int i = 0; i < count; i++) {
            String pkg = packages.get(i);
            String hashed = PathHasher.hash(pkg.toLowerCase());
            packages.set(i, hashed);
            appLabels.put(hashed, pkg);
        }
    }

    /**
     * Both rule lists are loaded once and kept for later scans by this instance.
     */
    private void loadRules() {
        CacheTrashDatabase db = CacheTrashDatabase.getInstance();
        if (excludeRules == null) {
            excludeRules = db.getAllPathEntries();
        }
        if (cloudExcludeRules == null) {
            cloudExcludeRules = db.getExcludedNames();
        }
    }

    private boolean isExcludedPath(String key) {
        if (excludeRules == null || key == null) return false;
        for (FilePathBean fp : excludeRules) {
            if (fp.path.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    private boolean isExcludedAppPath(String path) {
        if (cloudExcludeRules == null || path == null) return false;
        for (FilePathBean fp : cloudExcludeRules) {
            if (PathUtils.toKey(fp.path).equalsIgnoreCase(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first stat goes into holder.time, which emitTrashRecord later reports as fileCount. The
     * second stat goes into size.
     */
    private void accumulateSize(File file, TrashItemHolder holder) {
        long[] stats = TrashUtils.getFileStats(file, 3);
        holder.time += stats[0];
        holder.size += stats[1];
    }

    /**
     * Runs the regex rules on every root, adding their sizes to trashSize and collecting the
     * lowercased paths they hit. A pending path is dropped when any hit starts with it, for
     * example pending "/x/cache" with hit "/x/cache/img".
     */
    private void processPendingPaths(int baseProgress) {
        HashSet<String> seen = new HashSet<String>();
        for (String sp : searchPaths) {
            trashSize += scanTasks(sp, seen);
        }
        for (String pending : pendingPaths) {
            boolean found = false;
            for (String path : seen) {
                if (path.startsWith(pending)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                matchedPaths.add(pending);
            }
        }
        pendingPaths.clear();
        handler.updateProgress(baseProgress, null);
        taskMap.clear();
    }

    /**
     * The whole input must match the pattern. An invalid pattern throws IllegalArgumentException,
     * which ends the scan because no caller catches it, and the pattern is compiled again on every
     * call.
     */
    private boolean matchesRegex(String input, String pattern) {
        Pattern compiled = null;
        try {
            compiled = Pattern.compile(pattern);
        } catch (PatternSyntaxException ignored) {
        }
        if (compiled == null) {
            throw new IllegalArgumentException("z.m:\"" + pattern + "\".");
        }
        Matcher matcher = compiled.matcher(input);
        return matcher != null && matcher.matches();
    }

    /**
     * Each map key is one label segment used as a regex. The holders of every segment the
     * directory name matches are merged into one list.
     */
    private List<TrashItemHolder> findTasksMatching(String pathPart, Map<String, List<TrashItemHolder>> taskMap) {
        List<TrashItemHolder> matched = new ArrayList<TrashItemHolder>();
        for (Map.Entry<String, List<TrashItemHolder>> entry : taskMap.entrySet()) {
            String pattern = entry.getKey();
            List<TrashItemHolder> holders = entry.getValue();
            if (matchesRegex(pathPart, pattern)) {
                matched.addAll(holders);
            }
        }
        return matched;
    }

    // Walks down the rule's path segments, matching each child directory name against them as regexes
    private void distributeTasks(File root, List<TrashItemHolder> tasks, int depth) {
        // Each holder's label is split once, with any leading "/" removed. For example, "/a/.*"
        // gives ["a", ".*"]: a child "a" matches at depth 0, any grandchild matches ".*" at depth
        // 1, and at depth 2 that grandchild's path is recorded with its stats. Cancellation is
        // checked only when this method starts.
        if (cancelled) return;
        Map<String, List<TrashItemHolder>> groups = new HashMap<String, List<TrashItemHolder>>();
        for (TrashItemHolder holder : tasks) {
            if (holder.paths == null) {
                String label = holder.item.label;
                if (label.startsWith("/")) {
                    label = label.substring(1);
                }
                holder.paths = label.split("/");
            }
            if (holder.paths.length <= depth) {
                holder.pkgNames.add(root.getAbsolutePath());
                accumulateSize(root, holder);
            } else {
                String key = holder.paths[depth];
                List<TrashItemHolder> bucket;
                if (groups.containsKey(key)) {
                    bucket = groups.get(key);
                } else {
                    bucket = new ArrayList<TrashItemHolder>();
                    groups.put(key, bucket);
                }
                bucket.add(holder);
            }
        }
        String[] children = TrashUtils.listSubDirs(root);
        if (children == null || children.length == 0) return;
        for (int i = 0; i < children.length; i++) {
            String child = children[i];
            List<TrashItemHolder> matched = findTasksMatching(child, groups);
            if (!matched.isEmpty()) {
                distributeTasks(new File(root, child), matched, depth + 1);
            }
        }
    }

    /**
     * Groups rules by their category directory, keeping only those that exist under this root, and
     * walks each group. Hit paths lose the root prefix and are lowercased into seen, while only
     * holders with a nonzero size and count add a record and its size. Cancelling during grouping
     * returns 0.
     */
    private long scanTasks(String searchPath, Set<String> seen) {
        HashMap<File, List<TrashItemHolder>> tasks = new HashMap<File, List<TrashItemHolder>>();
        if (scanRules != null) {
            for (TrashItem2 item : scanRules) {
                if (cancelled) return 0L;
                File child = new File(searchPath, item.category);
                if (child.exists()) {
                    List<TrashItemHolder> holders = tasks.get(child);
                    if (holders == null) {
                        holders = new ArrayList<TrashItemHolder>();
                        holders.add(new TrashItemHolder(item));
                        tasks.put(child, holders);
                    } else {
                        holders.add(new TrashItemHolder(item));
                    }
                }
            }
        }
        long totalSize = 0;
        for (Map.Entry<File, List<TrashItemHolder>> entry : tasks.entrySet()) {
            if (cancelled) break;
            File root = entry.getKey();
            List<TrashItemHolder> holders = entry.getValue();
            distributeTasks(root, holders, 0);
            for (TrashItemHolder holder : holders) {
                if (cancelled) break;
                for (String path : holder.pkgNames) {
                    seen.add(path.substring(searchPath.toString().length()).toLowerCase());
                }
                if (holder.size != 0 && holder.time != 0) {
                    totalSize += emitTrashRecord(root, holder);
                }
            }
        }
        return totalSize;
    }

    /**
     * item.name is a hashed package key, which appLabels turns back into a package name. An
     * unknown package leaves the app name empty. The size is returned even when cancellation stops
     * the report.
     */
    private long emitTrashRecord(File root, TrashItemHolder holder) {
        String displayLabel = appLabels.get(holder.item.name);
        AppEntry app = null;
        try {
            app = AppManager2.getAppOrThrow(displayLabel);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String appLabel = app == null ? "" : app.getLabel();
        ScanResult2 record = new ScanResult2();
        record.appName = appLabel;
        record.type = TrashType.APP_TRASH_FILE;
        record.path = root.getAbsolutePath();
        record.packageName = displayLabel;
        record.lastModified = holder.item.id;
        record.cleanFlag = holder.item.size;
        boolean selected = record.cleanFlag == 1;
        record.defaultSelected = selected;
        record.selected = selected;
        record.description = holder.item.description;
        record.level = holder.item.type;
        record.label = holder.item.path;
        record.isDirectory = true;
        record.size = holder.size;
        record.fileCount = (int) holder.time;
        record.hasSubPaths = true;
        // The record's path is the category root, and the paths the rule hit are attached here.
        record.paths = holder.pkgNames;
        if (!cancelled) {
            recorder.report(TrashType.APP_TRASH_FILE, record);
        }
        return record.size;
    }

    private void reportStage(String stage, long start) {
    }

}
