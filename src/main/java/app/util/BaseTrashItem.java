/*
 * Wraps one ApkInfo as a trash list row that reads its size, package name and selected flag from
 * that shared object and reports changes to its group. Rows sort by size, largest first.
 */
package app.util;

import android.graphics.drawable.Drawable;

public class BaseTrashItem implements TrashItem {

    public final ApkInfo junkInfo;
    final TrashGroup group;

    BaseTrashItem(final ApkInfo junkInfo,
                  final TrashGroup group) {
        this.junkInfo = junkInfo;
        this.group = group;
    }

    ApkInfo getJunkFile() {
        return junkInfo;
    }

    @Override
    public int compareTo(final TrashItem another) {
        return compareBySize(another);
    }

    /**
     * Sorts larger sizes first: sizes 500 and 200 give -1, so the 500 row comes before the 200
     * row. Equal sizes give 0. Any other kind of TrashItem gets 1 and falls after this row.
     */
    public int compareBySize(final TrashItem another) {
        if (another instanceof BaseTrashItem) {
            final BaseTrashItem item = (BaseTrashItem) another;
            if (getSize() > item.getSize()) {
                return -1;
            } else if (getSize() < item.getSize()) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 1;
        }
    }

    @Override
    public String getSizeText() {
        return SizeFormatter2.formatBytes(getSize());
    }

    @Override
    public boolean isSelected() {
        return junkInfo.selected;
    }

    @Override
    public void setSelected(final boolean bSelected, boolean propagate) {
        // The flag is written before group.updateParents() runs, so the group already sees the new
        // value when it refreshes.
        junkInfo.selected = bSelected;
        group.updateParents();
    }

    @Override
    public long getSize() {
        return junkInfo.size;
    }

    @Override
    public long getSelectedSize() {
        return isSelected() ? getSize() : 0;
    }

    @Override
    public String getTitle() {
        return junkInfo.packageName;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

}
