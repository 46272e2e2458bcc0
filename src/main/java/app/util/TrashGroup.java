/*
 * Base node of the trash tree. A group holds child items, a running total of their sizes, and a
 * three-way selection state kept in allSelected and partiallySelected, which are read through
 * isSelected and isExpandable. Selecting a group pushes the choice down to its children and then
 * recomputes state up the parent chain. Selected size and selected files are gathered recursively:
 * a fully selected group is taken whole, and only partially selected groups are descended into.
 */
package app.util;

import android.content.Context;

import com.master.booster.BoostApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class TrashGroup implements TrashItem {
    protected List<TrashItem> children = new ArrayList<TrashItem>();
    protected long totalSize = 0;
    boolean enabled = true;
    boolean allSelected;

    boolean partiallySelected = false;
    protected final Context context;
    protected final TrashGroup parent;

    TrashGroup(TrashGroup parent) {
        this.context = BoostApplication.getContext();
        this.parent = parent;
    }

    public boolean hasSize() {
        return this.totalSize > 0;
    }

    public final List<TrashItem> getChildren() {
        return children;
    }

    /**
     * The child's size is added once, at insertion; later changes to the child do not update
     * totalSize.
     */
    protected void addChild(TrashItem child) {
        children.add(child);
        totalSize += child.getSize();
    }

    @Override
    public int compareTo(TrashItem another) {
        return compareSize((TrashItem) another);
    }

    @Override
    public void setSelected(boolean selected, boolean updateParents) {
        this.allSelected = selected;
        this.partiallySelected = false;
        for (TrashItem child : children) {
            child.setSelected(selected, false);
        }
        if (null != parent && updateParents)
            parent.updateParents();
    }

    public abstract void populate(Map<TrashType, List<ApkInfo>> trashCollection);

    public void updateParents() {
        updateState();
        if (null != parent)
            parent.updateParents();
    }

    @Override
    public long getSelectedSize() {
        // A fully selected group counts its whole total, and a group with no selection counts 0.
        // Only a partially selected group sums its children.
        if (isSelected()) {
            return totalSize;
        } else if (!isExpandable()) {
            return 0;
        } else {
            long selectedSize = 0;
            for (TrashItem item : children) {
                selectedSize += item.getSelectedSize();
            }
            return selectedSize;
        }
    }

    /**
     * Sorting with this puts larger groups first. A group compared with a non-group item always
     * sorts ahead of it.
     */
    public int compareSize(TrashItem another) {
        if (another instanceof TrashGroup) {
            long size = ((TrashGroup) another).totalSize;
            if (totalSize < size)
                return 1;
            else if (totalSize > size)
                return -1;
            else
                return 0;
        } else {
            return -1;
        }
    }

    @Override
    public String getSizeText() {
        return SizeFormatter2.formatBytes(totalSize);
    }

    @Override
    public boolean isSelected() {
        return this.allSelected;
    }

    @Override
    public boolean isExpandable() {
        return this.partiallySelected;
    }

    /**
     * allSelected ends true only when every child is selected and none is partial, so a group with
     * no children counts as fully selected. Example: a selected child and an unselected child give
     * allSelected false and partiallySelected true; two unselected children give both false.
     */
    protected void updateState() {
        boolean allSelected = true;
        boolean partiallySelected = false;
        for (TrashItem child : children) {
            if (child.isSelected() || child.isExpandable()) {
                partiallySelected = true;
            }

            if (!child.isSelected() || child.isExpandable()) {
                if (partiallySelected) {
                    allSelected = false;
                    break;
                } else {
                    // 既没有选中又没有部分选中的情况也不是完全选中
                    allSelected = false;
                }
            }
        }

        this.allSelected = allSelected;
        this.partiallySelected = partiallySelected
                && !allSelected; //完全选择的情况不应该出现<expand>
    }

    @Override
    public long getSize() {
        return totalSize;
    }

    public ArrayList<ApkInfo> getSelectedFiles() {
        ArrayList<ApkInfo> selectedJunks = new ArrayList<ApkInfo>();
        for (TrashItem item : children) {
            if (item instanceof TrashGroup) {
                if (item.isSelected() || item.isExpandable())
                    selectedJunks.addAll(((TrashGroup) item).getSelectedFiles());
            } else if (item instanceof BaseTrashItem) {
                if (item.isSelected()) {
                    selectedJunks.add(((BaseTrashItem) item).junkInfo);
                }
            }
        }
        return selectedJunks;
    }
}
