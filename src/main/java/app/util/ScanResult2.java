package app.util;

import java.io.File;
import java.util.ArrayList;

/**
 * A rule-matched trash folder: an app's cache/junk folder or an uninstalled app's leftover.
 */
public class ScanResult2 extends ApkInfo {
    public String title, description;
    public int ruleId, cleanFlag, level;
    public long lastModified;
    public boolean isDirectory, hasSubPaths;
    public ArrayList<String> paths;

    /**
     * An item matched below its root folder deletes only the matched paths.
     */
    @Override
    public void clean() {
        // If hasSubPaths is set but paths is null, the whole item is cleaned by the parent.
        if (hasSubPaths && paths != null) {
            for (String p : paths) {
                FileHelper.deleteRecursively(new File(p));
            }
        } else {
            super.clean();
        }
    }
}
