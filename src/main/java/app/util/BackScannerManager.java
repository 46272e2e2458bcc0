/*
 * Runs one background trash scan on a new thread and, when it finishes, stores the scanner's total
 * size through TrashCleanConfig as the lock-screen trash size, but only if the mode passed to
 * start2 equals MODE_ENABLED. A single lazily created instance holds that mode, and the other
 * listener callbacks do nothing.
 */
package app.util;

/**
 * 后台垃圾扫描管理
 */
public class BackScannerManager {

    private static final String TAG = "BackScannerManager";

    public static final int MODE_ENABLED = 1;

    private int mode = 0;

    private static BackScannerManager instance;

    private BackScannerManager() {
        super();
    }

    public static BackScannerManager getInstance() {
        // The second null check inside the class lock stops two threads that both saw null from
        // each building an instance.
        if (instance == null) {
            synchronized (BackScannerManager.class) {
                if (instance == null) {
                    instance = new BackScannerManager();
                }
            }
        }

        return instance;
    }

    /**
     * The mode lives on the shared instance and is read only when the scan finishes, so another
     * start2 call before then changes what the earlier scan does.
     */
    public void start2(int mode) {
        this.mode = mode;

        new Thread(new Runnable() {
            @Override
            public void run() {
                TrashManager.getInstance().startScan(new ScanListener() {
                    @Override
                    public void onScanReset() {
                    }

                    @Override
                    public void onScanCancelled() {
                    }

                    @Override
                    public void onScanFinished() {
                        if (BackScannerManager.this.mode == BackScannerManager.MODE_ENABLED) {
                            // getScanner(false) can return null; then nothing is stored.
                            TrashHandler trashHandler = TrashManager.getInstance().getScanner(false);
                            if (trashHandler != null) {
                                TrashCleanConfig.setSceneLockscreenTrashScanSize(trashHandler.getProgressTracker().getTotalSize());
                            }
                        }
                    }

                    @Override
                    public void onScanProgress(String itemName, int percent, long currentSize) {
                    }

                    @Override
                    public void onItemScanned(TrashType category, long itemSize) {
                    }
                }, false, true);
            }
        }).start();
    }

}
