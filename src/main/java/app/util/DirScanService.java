package app.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Folder listing, sizing and deletion for TrashUtils when the scan service is on.
 */
public interface DirScanService extends Service {
    DirInfo getDirInfo(String absPath, int depth);

    DirStats getDirStats(String absPath, int maxDepth);

    /**
     * Deletes the files under absPath whose names start with prefix (all of them for a null prefix).
     */
    boolean deleteDir(String absPath, String prefix);

    /**
     * The plain-Java implementation; null for a missing folder.
     */
    class JavaImpl implements DirScanService {
        @Override
        public DirInfo getDirInfo(String absPath, int depth) {
            File dir = new File(absPath);
            // null when absPath is missing or is a plain file.
            return dir.isDirectory() ? new DirInfo(absPath, TrashUtils.listSubDirsFiltered(dir)) : null;
        }

        @Override
        public DirStats getDirStats(String absPath, int maxDepth) {
            File dir = new File(absPath);
            // exists() rather than isDirectory(), so unlike getDirInfo a plain file gets past this
            // check.
            if (!dir.exists()) return null;
            long[] s = TrashUtils.calcFileStats(dir, 0, maxDepth);
            // s[0] is the file count and s[1] the byte total, in DirStats' argument order.
            return new DirStats(s[0], s[1]);
        }

        @Override
        public boolean deleteDir(String absPath, final String prefix) {
            File dir = new File(absPath);
            if (!dir.exists()) return false;
            TrashUtils.deleteFiltered(dir, new FilenameFilter() {
                @Override
                public boolean accept(File d, String name) {
                    // A null prefix accepts every name.
                    return prefix == null || name.startsWith(prefix);
                }
            });
            // true means the folder existed, not that every file was removed.
            return true;
        }
    }
}
