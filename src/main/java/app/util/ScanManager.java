/*
 * Runs the media scanners for the requested types and feeds their events to the registered
 * listeners through TrashHandler. Adding a new listener clears the stop flag and builds one
 * scanner per supported type. The scanners then run one after another in a single TaskExecutor
 * task, each starting from progress 0. The scanner count becomes the number of reports
 * TrashHandler waits for before finishing.
 */
package app.util;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScanManager extends TrashHandler {

    private Context context;
    private TrashData progressTracker;
    private List<ScanListener> listeners = new ArrayList<>();
    private List<TrashScanner2> scanners = new ArrayList<>();
    private int scannerCount;

    public ScanManager(Context context, TrashType[] types) {
        super(context, types);
        this.context = context;
    }

    @Override
    protected int getMaxProgress() {
        return scannerCount;
    }

    @Override
    protected void addListener(ScanListener listener) {
        stopRequested = false;
        // A listener that is already registered is neither added twice nor allowed to restart the
        // scan.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        startScanners();
    }

    @Override
    public TrashData getProgressTracker() {
        // Created lazily and kept for the manager's life; its total size goes with every progress
        // event.
        if (null == progressTracker) {
            progressTracker = new TrashData();
        }
        return progressTracker;
    }

    @Override
    protected List<ScanListener> getListeners() {
        return listeners;
    }

    private void startScanners() {
        // Each start builds a fresh set of scanners in a new list; a running task keeps its own.
        scanners = new ArrayList<>();
        createScanners();
        final List<TrashScanner2> scannersToRun = scanners;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Iterator iterator = scannersToRun.iterator();

                while (iterator.hasNext()) {
                    TrashScanner2 scanner = (TrashScanner2) iterator.next();
                    scanner.updateProgress(0);
                }
            }
        });

    }

    private void createScanners() {
        // Types other than image, video and large file get no scanner. Large files need Honeycomb
        // or later, so on older systems that scanner is left out of the count.
        for (TrashType type : types) {
            if (type == TrashType.IMAGE_FILE) {
                ImageScanner scanner = new ImageScanner(context, this);
                scanners.add(scanner);
            } else if (type == TrashType.VIDEO_FILE) {
                VideoScanner scanner = new VideoScanner(context, this);
                scanners.add(scanner);
            } else if (type == TrashType.LARGE_FILE &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                LargeFileScanner scanner = new LargeFileScanner(context, this);
                scanners.add(scanner);
            }
        }
        scannerCount = scanners.size();
    }
}
