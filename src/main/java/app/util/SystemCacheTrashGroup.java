/*
 * Trash group for app cache entries taken from the APP_CACHE list, built the same way as the
 * memory group but with a fixed place in ordering.
 */
package app.util;

import android.graphics.drawable.Drawable;

import com.fastclean.ram.boost.junk.xgj.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SystemCacheTrashGroup extends TrashGroup {

    private final AppInfoLoader helper = AppInfoLoader.getInstance(context);

    public SystemCacheTrashGroup() {
        super(null);
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.trash_clean_cache_sys_title);
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.icon_trash_clean_system_cache);
    }

    @Override
    public void populate(final Map<TrashType, List<ApkInfo>> result) {
        // A missing or empty list leaves the group unchanged. Each entry becomes one child; then
        // state is refreshed and the children are sorted by their own ordering.
        final List<ApkInfo> appInfoList = result.get(TrashType.APP_CACHE);
        if (appInfoList != null && !appInfoList.isEmpty()) {
            for (final ApkInfo appInfo : appInfoList) {
                addChild(new AppInfoTrashItem(appInfo, helper.load(appInfo.packageName),
                        SystemCacheTrashGroup.this));
            }
            updateState();
            Collections.sort(children);
        }
    }

    /**
     * Returns -1 for any other item whatever the sizes, so this group always reports itself as
     * coming first. compareTo delegates here.
     */
    @Override
    public int compareSize(final TrashItem another) {
        return -1;
    }

    @Override
    public int compareTo(final TrashItem another) {
        return compareSize(another);
    }
}
