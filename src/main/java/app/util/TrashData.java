/*
 * Holds scanned trash items grouped by TrashType, together with a running byte total. Items enter
 * through addTrash, directly or through its three aliases, and the total grows with each accepted
 * item. subtractSize is the method that lowers the total, while removing an item leaves it
 * unchanged.
 */
package app.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrashData {

    private static boolean enabled;

    private final static String TAG = "TrashesData";

    private long totalSize;

    private final Map<TrashType, List<ApkInfo>> trashesByType = new HashMap<TrashType, List<ApkInfo>>();


    public long getTotalSize() {
        return totalSize;
    }

    public Map<TrashType, List<ApkInfo>> getTrashesByType() {
        return this.trashesByType;
    }

    public void addTrash(final TrashType type, ApkInfo trash) {
        // Items of zero or negative size are dropped and never counted.
        if (trash.size <= 0) {
            return;
        } else {
            List<ApkInfo> trashList = getTrashes(type);
            // A type's list is created on its first accepted item, so types with no items have no
            // entry and getTrashes returns null for them.
            if (trashList == null) {
                trashList = new ArrayList<ApkInfo>();
                trashesByType.put(type, trashList);
            }
            trashList.add(trash);
            totalSize += trash.size;
        }
    }

    public void record(TrashType type, ApkInfo trash) {
        addTrash(type, trash);
    }

    public void addItem(TrashType type, ApkInfo trash) {
        addTrash(type, trash);
    }

    public void report(TrashType type, ApkInfo trash) {
        addTrash(type, trash);
    }

    public List<ApkInfo> getTrashes(TrashType type) {
        return this.trashesByType.get(type);
    }

    /**
     * Lowers only the total by the given amount and returns the type's list, which is left as it
     * is.
     */
    public List<ApkInfo> subtractSize(TrashType type, long l) {
        List<ApkInfo> trashList = this.trashesByType.get(type);
        totalSize -= l;

        return trashList;
    }

    public boolean removeTrash(ApkInfo trash) {
        if (trash == null) {
            return false;
        }
        // Looks the item up by its own type field, so that field must match the type it was added
        // under.
        List<ApkInfo> trashList = this.trashesByType.get(trash.type);
        if (trashList != null) {
            return trashList.remove(trash);
        }
        return false;
    }

    public void applySelection() {
        for (TrashType type : trashesByType.keySet()) {
            for (ApkInfo trash : trashesByType.get(type)) {
                // Resets every item's selection to its default.
                trash.selected = trash.defaultSelected;
            }
        }
    }

    public boolean hasUnselected() {
        boolean hasunselect = false;
        for (TrashType type : trashesByType.keySet()) {
            for (ApkInfo trash : trashesByType.get(type)) {
                // True as soon as any item is selected by default but currently unselected; items
                // not selected by default never count.
                if (trash.defaultSelected && !trash.selected) {
                    hasunselect = true;
                    break;
                }
            }
            if (hasunselect) {
                break;
            }
        }
        return hasunselect;
    }


    public long getSizeByType(TrashType type) {
        long size = 0;
        List<ApkInfo> trashList = getTrashes(type);
        if (trashList == null || trashList.isEmpty()) {
            return 0;
        } else {
            for (ApkInfo trash : trashList) {
                size += trash.size;
            }
            return size;
        }
    }

}
