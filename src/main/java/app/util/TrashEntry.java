/*
 * An ApkInfo for one trash file, holding its label, name, path and size. Its natural ordering is
 * ascending by size, and it starts unselected.
 */
package app.util;

public class TrashEntry extends ApkInfo implements Comparable {
    public String label;

    public String name;

    public String path;

    public long size;

    public TrashEntry() {
        selected = false;
    }

    @Override
    public int compareTo(Object another) {
        // Passing anything other than a TrashEntry throws ClassCastException.
        return compareBySize((TrashEntry) another);
    }

    public int compareBySize(TrashEntry o) {
        // A null argument compares as equal and does not throw.
        if (o == null) {
            return 0;
        }
        // Explicit comparisons avoid the overflow that subtracting two longs and narrowing to int
        // could cause.
        if (this.size < o.size) {
            return -1;
        } else if (this.size > o.size) {
            return 1;
        } else {
            return 0;
        }
    }
}
