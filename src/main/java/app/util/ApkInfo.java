package app.util;

/**
 * The trash bean every scanner records in TrashData; subclasses add their own fields.
 */
public class ApkInfo {
    public TrashType type;
    public long size;
    public long sizeBytes;
    public boolean selected, defaultSelected, checked, defaultChecked, expanded;
    public String packageName, appPackage, appName, path, packageId, label;
    public boolean isDir, directory, hidden, cached;
    public long fileSize;
    public int fileCount, kind;

    /**
     * Deletes the file or folder this item stands for.
     */
    public void clean() {
        // A null path makes this a no-op. Otherwise the file, or the whole folder tree, at path is
        // deleted.
        if (path != null) {
            FileHelper.deleteRecursively(new java.io.File(path));
        }
    }
}
