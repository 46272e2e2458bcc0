package app.util;

/**
 * A large file; id is its MediaStore _ID, or -1 when found by the disk walk.
 */
public class LargeFileInfo extends ApkInfo {
    /**
     * Check for -1 before using this as a MediaStore row id.
     */
    public long id;
    public String fileName;
    public long lastModified;
    public int category;
}
