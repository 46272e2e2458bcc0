/*
 * Base for the trash scanners. Each one holds the context, the owning handler and that handler's
 * shared progress tracker, carries cancelled and running flags, and implements updateProgress,
 * which receives the progress share the handler gives it. Static helpers split an integer range or
 * total into near-equal parts, with the rounding rest falling to the last part. shouldSkip decides
 * whether an app package is left out.
 */
package app.util;

import android.content.Context;

import java.io.File;

public abstract class TrashScanner2 {

    protected static final String tag = "TrashScanner";

    protected Context context;

    protected TrashHandler handler;

    /**
     * Volatile because the handler sets it from another thread while the scanner runs.
     */
    protected volatile boolean cancelled = false;

    protected TrashData recorder;

    protected boolean running = false;

    public TrashScanner2(Context context, TrashHandler handler) {
        this.context = context;
        this.handler = handler;

        recorder = handler.getProgressTracker();
    }

    public void cancel() {
        cancelled = true;

        // force this scanner running state to false
        running = false;
    }

    /**
     * Returns the [start, end) bounds of part number division when the range is cut into theNumber
     * parts; an empty or reversed range comes back unchanged. For 0 to 100 in three parts, part 1
     * is 0 + 100/3 = 33 to 0 + 200/3 = 66, and part 2 ends at exactly 100.
     */
    public static int[] splitRange(int srcFrom, int srcTo, int division, int theNumber) {
        if (srcFrom >= srcTo) {
            return new int[] {srcFrom, srcTo};
        }

        int quantity = srcTo - srcFrom;
        int start = srcFrom + (division * quantity / theNumber);
        int end = srcFrom + (((division + 1) * quantity) / theNumber);

        return new int[] {start, end};
    }

    /**
     * Gives segment theSeg its part of totalCnt, with the last segment taking the rest. For 10
     * over 3 segments the parts are 3, 6 - 3 = 3 and 10 - 6 = 4; a segment index out of range, or
     * a zero total or segment count, gives 0.
     */
    public static int segmentShare(int totalCnt, int theSeg, int allSegs) {
        if (totalCnt <= 0 || allSegs <= 0 || theSeg >= allSegs) {
            return 0;
        }

        if (theSeg < allSegs - 1) {
            return ((theSeg + 1) * totalCnt / allSegs) - (theSeg * totalCnt / allSegs);
        } else {
            return totalCnt - ((allSegs - 1) * totalCnt / allSegs);
        }
    }

    /**
     * Divides theReturnCount among the paths in proportion to their weights. A directory weighs
     * its number of entries, an empty directory or a plain file weighs 1, and a missing path
     * weighs 0. For weights 3 and 1 with 100 to divide, the first path gets 3*100/4 = 75 and the
     * last gets 100 - 75 = 25. The last path always takes the rest, even when it does not exist.
     */
    public static int[] computeCounts(String parentDir, String[] paths, int theReturnCount) {
        if (paths == null || paths.length < 1 || theReturnCount == 0) {
            return null;
        }

        int[] result = new int[paths.length];
        if (paths.length == 1) {
            result[0] = theReturnCount;
            return result;
        }

        int theCountSum = 0;
        for (int i = 0; i < paths.length; i++) {
            File file;
            if (parentDir == null) {
                file = new File(paths[i]);
            } else {
                file = new File(parentDir, paths[i]);
            }

            if (file.exists()) {
                if (file.isDirectory()) {
                    String list[] = file.list();
                    if (list != null && list.length > 0) {
                        result[i] = list.length;
                        theCountSum += result[i];
                    } else {
                        result[i] = 1;
                        theCountSum += 1;
                    }
                } else {
                    result[i] = 1;
                    theCountSum += 1;
                }
            } else {
                result[i] = 0;
            }
        }

        int factSum = 0;
        for (int i = 0; i < paths.length - 1; i++) {
            result[i] = theCountSum == 0 ? 0 : (result[i]) * (theReturnCount) / (theCountSum);
            factSum += result[i];
        }
        result[paths.length - 1] = theReturnCount - factSum;

        return result;
    }

    public boolean isRunning() {
        return running;
    }

    public abstract void updateProgress(int shareNum);

    /**
     * Skips packages that are not protectable in the given mode, packages on the whitelist, and
     * packages whose protection type is 1. Protection states are loaded on first use if none are
     * held yet.
     */
    public boolean shouldSkip(String pkgName, int mode) {
        AppManager s = AppManager.getInstance(context);
        // load the protection states if none are loaded yet
        if (s.isProtectionEmpty()) {
            s.refreshProtectionStates();
        }

        if (!AppManager.isProtectableApp(pkgName, mode)) {
            return true;
        }

        if (WhitelistManager.getInstance(context).isWhitelisted(pkgName)) {
            return true;
        }

        int type = s.getProtectionType(pkgName);
        return (type == 1);
    }
}
