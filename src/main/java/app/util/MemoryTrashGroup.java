/*
 * Trash group for app memory entries. populate takes the APP_MEM list, wraps each entry together
 * with the loader's data for its package, then refreshes state and sorts the children.
 */
package app.util;

import android.graphics.drawable.Drawable;

import com.fastclean.ram.boost.junk.xgj.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MemoryTrashGroup extends TrashGroup {

    /**
     * This reads the inherited context and runs after the TrashGroup constructor has returned.
     */
    private final AppInfoLoader appInfoLoader = AppInfoLoader.getInstance(context);

    public MemoryTrashGroup() {
        super(null);
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.icon_trash_clean_memory);
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.memory_trash_item);
    }

    @Override
    public void populate(final Map<TrashType, List<ApkInfo>> result) {
        // A missing or empty list leaves the group unchanged. updateState runs before the sort,
        // which uses each child's own ordering.
        final List<ApkInfo> appInfoList = result.get(TrashType.APP_MEM);
        if (appInfoList != null && !appInfoList.isEmpty()) {
            for (final ApkInfo appInfo : appInfoList) {
                addChild(new AppInfoTrashItem(appInfo, appInfoLoader.load(appInfo.packageName), MemoryTrashGroup.this));
            }
            updateState();
            // sort
            Collections.sort(children);
        }
    }

}
