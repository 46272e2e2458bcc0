/*
 * Groups leftover files of uninstalled apps by package name. populate sorts the UNINSTALLED_APP
 * entries into one ResidualGroupItem per package, refreshes state and sorts the children. Each
 * item totals its files' sizes, and getSelectedFiles expands every selected item back into all of
 * its files.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.BoostApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 残留卸载检测
 */
public class UninstalledTrashGroup extends TrashGroup {

    /**
     * Wraps every entry of one package. The base class reads the first entry for the selected flag
     * and getTitle uses its appName, while getSize returns the sum.
     */
    public static class ResidualGroupItem extends BaseTrashItem {

        private ArrayList<ApkInfo> items = null;
        private long totalSize = 0;
        private Context context = BoostApplication.getContext();

        ResidualGroupItem(TrashGroup parent, ArrayList<ApkInfo> items) {
            // items must not be empty; populate creates a list only when it is about to add an
            // entry to it.
            super(items.get(0), parent);
            this.items = items;
            // The total is fixed here: for example, files of 10 and 30 bytes give 40. Entries
            // added to the list later are not counted.
            for (ApkInfo item : this.items) {
                this.totalSize += item.size;
            }
        }

        public ArrayList<ApkInfo> getFiles() {
            return items;
        }

        @Override
        public String getTitle() {
            return this.junkInfo.appName;
        }

        @Override
        public Drawable getIcon() {
            return context.getResources().getDrawable(R.drawable.icon_trash_clean_residual_item);
        }

        /**
         * compareBySize calls getSize, so sorting uses this total and the package with the largest
         * leftovers comes first.
         */
        @Override
        public long getSize() {
            return totalSize;
        }

    }

    public UninstalledTrashGroup() {
        super(null);
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.icon_trash_clean_residual);
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.residual_uninstall_trash_item);
    }

    @Override
    public void populate(Map<TrashType, List<ApkInfo>> result) {
        List<ApkInfo> filesList = result.get(TrashType.UNINSTALLED_APP);
        if (filesList != null && !filesList.isEmpty()) {
            // One bucket per packageName, created the first time that name is seen. HashMap key
            // order is arbitrary; the sort afterwards sets the final order.
            Map<String, ArrayList<ApkInfo>> parentsMap = new HashMap<String, ArrayList<ApkInfo>>();
            for (ApkInfo apkInfo : filesList) {
                String pkgName = apkInfo.packageName;
                ArrayList<ApkInfo> tmpList;
                if (!parentsMap.containsKey(pkgName)) {
                    tmpList = new ArrayList<ApkInfo>();
                    parentsMap.put(pkgName, tmpList);
                } else {
                    tmpList = parentsMap.get(pkgName);
                }
                tmpList.add(apkInfo);
            }
            Set<String> keys = parentsMap.keySet();

            for (String str : keys) {
                addChild(new ResidualGroupItem(this, parentsMap.get(str)));
            }
            updateState();
            Collections.sort(children);
        }
    }

    @Override
    public ArrayList<ApkInfo> getSelectedFiles() {
        // Only ResidualGroupItem children count. For each selected one, all of its files are
        // returned, not just the first entry that holds the flag.
        ArrayList<ApkInfo> results = new ArrayList<ApkInfo>();
        for (TrashItem item : children) {
            if (item.isSelected()) {
                if (item instanceof ResidualGroupItem) {
                    ResidualGroupItem mTrashItem = (ResidualGroupItem) item;
                    results.addAll(mTrashItem.getFiles());
                }
            }
        }
        return results;
    }
}
