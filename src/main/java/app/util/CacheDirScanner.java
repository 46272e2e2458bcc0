package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects the lower-cased paths of subdirectories below a set of configured
 * root directories, down to a fixed depth. Paths are stored relative to their root.
 */
public class CacheDirScanner {

    // ================================================================
    // Constants
    // ================================================================

    private static final String androidDataDir = "/Android/data";

    /**
     * With scanDirectory returning once the next level reaches this, depth 2 stores only direct
     * children of each root.
     */
    private static final int maxDepth = 2;

    // ================================================================
    // Scanner state
    // ================================================================

    private Set<String> foundPaths = new HashSet<String>();

    // ================================================================
    // Constructor
    // ================================================================

    public CacheDirScanner() {
    }

    // ================================================================
    // Public API
    // ================================================================

    /**
     * Scan the configured roots and return the results.
     *
     * @param context application context for loading config resources
     * @return list of directory paths relative to their root (lowercase)
     */
    public List<String> getCacheDirPaths(Context context) {
        scanCacheDirs(context);
        // Copied so callers cannot change the scanner set; paths found by earlier calls stay in
        // it.
        return new ArrayList<String>(foundPaths);
    }

    // ================================================================
    // Scanner logic
    // ================================================================

    private void scanCacheDirs(Context context) {
        // All configured roots get the same depth and start enabled.
        final List<CacheDirInfo> dirs = toDirInfoList(new ScanRootConfig(context).getRootPaths(), maxDepth);
        // Null means no roots were configured; nothing is scanned.
        if (dirs == null) {
            return;
        }
        // Roots are walked in path order; since results go into a set, this affects only traversal
        // order.
        Collections.sort(dirs, new Comparator<CacheDirInfo>() {
            public int compare(CacheDirInfo a, CacheDirInfo b) {
                return a.path.compareTo(b.path);
            }
        });
        for (int i = 0; i < dirs.size(); i++) {
            final CacheDirInfo dir = dirs.get(i);
            if (!dir.enabled) {
                continue;
            }
            final File rootDir = new File(dir.path);
            int cutoff = rootDir.getAbsolutePath().length();
            // For Android/data roots the prefix cut is the storage root, so stored paths keep the
            // /Android/data part.
            if (dir.path.contains(androidDataDir)) {
                cutoff = Environment.getExternalStorageDirectory().getPath().length();
            }
            // Starts at level 0; with depth 2 children of rootDir are stored and no deeper levels.
            scanDirectory(rootDir, 0, dir.depth, cutoff);
        }
    }

    /**
     * Recursively collect subdirectory paths below the given directory.
     *
     * @param parentDir  directory to scan
     * @param scanLevel  current recursion level
     * @param maxLevel   maximum recursion level
     * @param trimStart  index to trim path prefix when storing
     */
    public void scanDirectory(File parentDir, int scanLevel, int maxLevel, int trimStart) {
        if (parentDir.isFile()) {
            return;
        }
        final int nextLevel = scanLevel + 1;
        // Levels run 0 up to maxLevel - 1; e.g. maxLevel 2 lets only level 0 list its children.
        if (nextLevel >= maxLevel) {
            return;
        }
        File[] listFiles = null;
        try {
            // listFiles returns null for unreadable or missing directories.
            listFiles = parentDir.listFiles();
        } catch (Throwable e) {
            // unreadable directory is treated as empty
        }
        if (listFiles == null || listFiles.length <= 0) {
            return;
        }
        for (File file : listFiles) {
            if (file.isFile()) {
                continue;
            } else {
                // trimStart is the root path length, so stored paths begin with the separator,
                // e.g. "/cache" for root/cache.
                addPath(file.getAbsolutePath().substring(trimStart));
                scanDirectory(file, nextLevel, maxLevel, trimStart);
            }
        }
    }

    // ================================================================
    // Internal helpers
    // ================================================================

    private void addPath(String path) {
        // Lower-cased so entries differing only by case collapse into one.
        foundPaths.add(path.toLowerCase());
    }

    /**
     * Add Android/data directory to the scan list if it exists on the device.
     *
     * @param dirs directory config list to append to
     */
    private void addAndroidDataDir(List<CacheDirInfo> dirs) {
        String dataDir;
        // Only appends to a non-empty list, never creates the first entry.
        if (dirs == null || dirs.isEmpty()) {
            return;
        }
        // Android/data is only read while external storage is mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        String sdRoot = Environment.getExternalStorageDirectory().getPath();
        if (sdRoot == null) {
            return;
        }
        dataDir = sdRoot + androidDataDir;
        if (!new File(dataDir).exists()) {
            return;
        }
        CacheDirInfo info = new CacheDirInfo();
        info.path = dataDir;
        info.depth = maxDepth;
        info.enabled = true;
        dirs.add(info);
    }

    /**
     * Convert a list of path strings to a list of {@link CacheDirInfo} entries.
     *
     * @param paths list of directory path strings
     * @param depth scan depth for each entry
     * @return list of CacheDirInfo, or null if paths is null/empty
     */
    protected List<CacheDirInfo> toDirInfoList(List<String> paths, int depth) {
        CacheDirInfo info;
        if (paths == null || paths.isEmpty()) {
            // Returns null, not an empty list, which scanCacheDirs checks for.
            return null;
        }
        ArrayList<CacheDirInfo> result = new ArrayList<CacheDirInfo>();
        for (String path : paths) {
            info = new CacheDirInfo();
            info.path = path;
            info.depth = depth;
            info.enabled = true;
            result.add(info);
        }
        return result;
    }

    // ================================================================
    // Inner model
    // ================================================================

    /**
     * Represents a single directory to scan, with its depth and enabled state.
     */
    class CacheDirInfo {

        public String path = null;
        public int depth = 0;
        public boolean enabled = false;

        private CacheDirInfo() {
        }
    }
}
