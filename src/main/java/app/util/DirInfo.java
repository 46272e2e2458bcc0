package app.util;

/**
 * A folder and the names of its immediate subfolders.
 */
public class DirInfo {
    public final String path;
    private final String[] dirs;

    public DirInfo(String path, String[] dirs) {
        this.path = path;
        this.dirs = dirs;
    }

    public String[] getDirArray() {
        // The array as given, not a copy.
        return dirs;
    }
}
