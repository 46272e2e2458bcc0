/*
 * Holds two FIFO queues of lowercased path segments waiting for a cloud lookup: full entries with
 * up to three segments and short entries with two. Producers call enqueue or enqueueShort. The
 * consumer drains each queue in batches of at most 20 until it returns an empty list.
 */
package app.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PathQueue {

    private static PathQueue instance;
    private LinkedList<PathEntry> pathQueue;
    private LinkedList<PathEntry> shortPathQueue;
    private final int MAX_BATCH = 20;

    private PathQueue() {
        pathQueue = new LinkedList<>();
        shortPathQueue = new LinkedList<>();
    }

    public static PathQueue getInstance() {
        if (instance == null) {
            synchronized (PathQueue.class) {
                if (instance == null) {
                    instance = new PathQueue();
                }
            }
        }
        return instance;
    }

    /**
     * Lowercasing uses the default locale. Null segments stay null and are later skipped when
     * paths are built.
     */
    public void enqueue(String segment1, String segment2, String segment3) {
        PathEntry entry = new PathEntry();
        entry.segment1 = segment1 != null ? segment1.toLowerCase() : segment1;
        entry.segment2 = segment2 != null ? segment2.toLowerCase() : segment2;
        entry.segment3 = segment3 != null ? segment3.toLowerCase() : segment3;
        pathQueue.add(entry);
    }

    /**
     * segment3 stays null, so short entries carry two segments.
     */
    public void enqueueShort(String segment1, String segment2) {
        PathEntry entry = new PathEntry();
        entry.segment1 = segment1 != null ? segment1.toLowerCase() : segment1;
        entry.segment2 = segment2 != null ? segment2.toLowerCase() : segment2;
        shortPathQueue.add(entry);
    }

    /**
     * Example: with 45 entries queued, successive calls return 20, 20 and 5 entries, then an empty
     * list. At 20 or fewer the whole queue is copied and cleared in one step.
     */
    public List<PathEntry> drain() {
        List<PathEntry> list = new ArrayList<>();
        if (pathQueue.size() > MAX_BATCH) {
            for (int i = 0; i < MAX_BATCH; i++) {
                PathEntry entry = pathQueue.pollFirst();
                if (entry != null) {
                    list.add(entry);
                }
            }
        } else {
            list = new ArrayList<>(pathQueue);
            pathQueue.clear();
        }
        return list;
    }

    /**
     * Uses the same batching as drain, applied to the short queue.
     */
    public List<PathEntry> drainShort() {
        List<PathEntry> list = new ArrayList<>();
        if (shortPathQueue.size() > MAX_BATCH) {
            for (int i = 0; i < MAX_BATCH; i++) {
                PathEntry entry = shortPathQueue.pollFirst();
                if (entry != null) {
                    list.add(entry);
                }
            }
        } else {
            list = new ArrayList<>(shortPathQueue);
            shortPathQueue.clear();
        }
        return list;
    }

    public class PathEntry {
        public String segment1;
        public String segment2;
        public String segment3;
    }
}
