/*
 * Base for scanners that walk external storage roots: the constructor takes the roots from the
 * handler and throws IllegalArgumentException when there are none, and updateProgress runs the
 * subclass's doScan, then reports the accumulated size under the subclass's category.
 */
package app.util;

import android.content.Context;

public abstract class SdCardScanner extends TrashScanner2 {

    public static final String EXTERNAL = "external";

    protected final String[] roots;

    /**
     * doScan adds to this; updateProgress reports whatever it holds afterwards.
     */
    protected long size = 0;

    public SdCardScanner(Context context, TrashHandler handler) {
        super(context, handler);

        roots = handler.getScanPaths();
        if (roots == null || roots.length == 0)
            throw new IllegalArgumentException("没SD卡，不扫了");
    }

    @Override
    public void updateProgress(int percent) {
        doScan(percent);
        handler.reportItem(getCategory(), size);
    }

    protected abstract TrashType getCategory();

    protected abstract void doScan(int percent);

}
