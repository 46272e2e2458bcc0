package app.util;

/**
 * File count and byte total of a folder down to a depth.
 */
public class DirStats {
    private final long fileCount;
    private final long fileSize;

    public DirStats(long fileCount, long fileSize) {
        // Count first, then bytes, as getDirStats passes them.
        this.fileCount = fileCount;
        this.fileSize = fileSize;
    }

    public long getFileCount() {
        return fileCount;
    }

    public long getFileSize() {
        return fileSize;
    }
}
