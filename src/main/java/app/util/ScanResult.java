/*
 * Holds one scan's trash packages and trash records; the no-arg constructor leaves both lists
 * null.
 */
package app.util;

import java.util.List;

public class ScanResult {
    public List<TrashPackage> categories;
    public List<TrashRecord> records;

    public ScanResult(List<TrashPackage> categories, List<TrashRecord> records) {
        this.categories = categories;
        this.records = records;
    }

    public ScanResult() {
    }
}
