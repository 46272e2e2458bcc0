/*
 * Builds the top-level app cache group. Scan results of the app trash type are bucketed by package
 * name, and each bucket becomes a PackageCacheGroup holding one leaf per cache entry. Both levels
 * recompute their selection state and sort their children largest first. Icons and labels for each
 * package come from the shared app info loader, looked up once per package during populate.
 */
package app.util;

import android.graphics.drawable.Drawable;

import com.fastclean.ram.boost.junk.xgj.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 1级清理项，手机内安装应用生成的缓存。
 */
public class CacheTrashGroup extends TrashGroup {
    private final AppInfoLoader cacheHelper;

    public CacheTrashGroup() {
        super(null);
        this.cacheHelper = AppInfoLoader.getInstance(context);
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.icon_trash_clean_cache);
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.cache_trash_item);
    }

    @Override
    public void populate(Map<TrashType, List<ApkInfo>> trashCollection) {
        // When the scan found no app cache entries, nothing is added, so the group keeps zero size
        // and no children.
        List<ApkInfo> cacheTrashItems = trashCollection.get(TrashType.APP_TRASH_FILE);
        if (null == cacheTrashItems || cacheTrashItems.isEmpty())
            return;

        // Entries with the same package name share one list. For example, three entries of one
        // package and one entry of another yield two PackageCacheGroup children.
        Map<String, ArrayList<ApkInfo>> itemMap = new HashMap<String, ArrayList<ApkInfo>>();
        // 按照Package key分类
        for (ApkInfo junk : cacheTrashItems) {
            String pkgName = junk.packageName;
            ArrayList<ApkInfo> items;
            if (!itemMap.containsKey(pkgName)) {
                items = new ArrayList<ApkInfo>();
                itemMap.put(pkgName, items);
            } else {
                items = itemMap.get(pkgName);
            }
            items.add(junk);
        }

        Set<String> packageNames = itemMap.keySet();
        for (String pkgName : packageNames) {
            addChild(new PackageCacheGroup(pkgName, this, cacheHelper.getAppInfo(pkgName), itemMap.get(pkgName)));
        }
        // Must run after the additions, so that allSelected and partiallySelected reflect the new
        // children before sorting.
        updateState();

        // 按照大小排序
        Collections.sort(children);
    }

    boolean isOneLevel(int itemType) {
        return itemType == 1;
    }

    public static class PackageCacheGroup extends SubTrashGroup {
        private final AppInfoSnapshot appInfo;

        // 三级标题
        PackageCacheGroup(String packageName, TrashGroup parent, AppInfoSnapshot appInfo, ArrayList<ApkInfo> items) {
            super(parent);
            this.appInfo = appInfo;

            enabled = true;
            allSelected = true;
            for (ApkInfo junk : items) {
                // Each leaf reads its title by casting junkInfo to ScanResult2. Every entry passed
                // in must be of that type, or getTitle throws.
                addChild(new BaseTrashItem(junk, this) {
                    @Override
                    public String getTitle() {
                        return ((ScanResult2) (junkInfo)).title;
                    }

                    @Override
                    public Drawable getIcon() {
                        return PackageCacheGroup.this.context.getResources().getDrawable(R.drawable.icon_trash_threemenu);
                    }
                });
            }
            updateState();

            // 按照大小排序
            Collections.sort(children);
        }

        @Override
        public String getTitle() {
            return null == appInfo ? "" : appInfo.getLabel();
        }

        /**
         * Left empty because the children are built in the constructor.
         */
        @Override
        public void populate(Map<TrashType, List<ApkInfo>> trashCollection) {

        }

        @Override
        public Drawable getIcon() {
            return null == appInfo ? null : appInfo.getIcon();
        }
    }
}
