/*
 * Turns a TrashData into the ordered list of trash groups shown to the user, dropping groups that
 * end up with no size. It also sums sizes across the groups that remain.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrashFilterChain {

    private ArrayList<TrashGroup> filters = null;

    private TrashFilterChain() {

    }

    public static TrashFilterChain fromData(TrashData trash) {
        if (trash == null) {
            return null;
        }
        TrashFilterChain filterChain = new TrashFilterChain();
        filterChain.applyFilters(trash);
        return filterChain;
    }

    private void applyFilters(final TrashData trash) {
        filters = createFilters();

        Map<TrashType, List<ApkInfo>> trashesList = trash.getTrashesByType();
        // Walking from the end lets groups be removed by index without skipping the next one, and
        // the remaining groups keep their creation order.
        for (int i = filters.size() - 1; i >= 0; i--) {
            final TrashGroup filter = filters.get(i);
            filter.populate(trashesList);
            if (!filter.hasSize()) {
                filters.remove(i);
            }
        }


    }

    private ArrayList<TrashGroup> createFilters() {
        // Group order here is the order getFilters returns: cache, useless APK, uninstalled,
        // system cache, memory.
        ArrayList<TrashGroup> filterList = new ArrayList<TrashGroup>();
        filterList.add(new CacheTrashGroup());
        filterList.add(new UselessApkGroup());
        filterList.add(new UninstalledTrashGroup());
        filterList.add(new SystemCacheTrashGroup());
        filterList.add(new MemoryTrashGroup());
        return filterList;
    }

    public List<TrashGroup> getFilters() {
        return filters;
    }

    public long getTotalSize() {
        long totalSize = 0;
        for (final TrashGroup filter : this.filters) {
            totalSize += filter.getSize();
        }
        return totalSize;
    }

    /**
     * Sums the selected sizes, in bytes.
     */
    public long getSelectedSize() {
        long totalSize = 0;
        // Only the groups kept after filtering are counted, so a group dropped for having no size
        // adds nothing.
        for (TrashGroup trashGroup : this.filters) {
            totalSize += trashGroup.getSelectedSize();
        }
        return totalSize;
    }
}
