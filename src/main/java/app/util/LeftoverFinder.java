/*
 * Finds files that one package left behind. The package name is hashed and looked up in
 * CacheTrashDatabase, and each matching entry's relative path is tried under every scan root; each
 * path that exists becomes an UNINSTALLED_APP result.
 */
package app.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相应包名的残留查询
 */
public class LeftoverFinder {

    private final Context context;
    private final String packageName;
    private final String normalizedName;
    private String[] scanRoots;

    public LeftoverFinder(Context context, String packageName, String[] scanRoots) {
        super();

        this.context = context;
        this.packageName = packageName;
        // The hash is computed once here; findLeftovers searches by it.
        normalizedName = PathHasher.hash(this.packageName);
        this.scanRoots = scanRoots;
    }
    
    public List<ScanResult2> findLeftovers() {
        CacheTrashDatabase db = CacheTrashDatabase.getInstance();
        List<TrashPackage> infoList = db.searchByKeyword(normalizedName);
        // The result is null, not an empty list, when nothing matches or when there are no roots;
        // an empty list means matches exist but none are on disk.
        if (infoList == null || infoList.isEmpty()) return null;

        // The first match's name is used as the app name for every result.
        String appName = infoList.get(0).name;
        List<ScanResult2> leftoverList = new ArrayList<ScanResult2>();
        if (scanRoots == null || scanRoots.length == 0) return null;

        for (TrashPackage packageInfo : infoList) {
            for (String root : scanRoots) {
                // Entry paths are relative, so one entry on two roots that both hold it gives two
                // results.
                File item = new File(root, packageInfo.path);
                if (item.exists()) {
                    ScanResult2 leftover = new ScanResult2();
                    leftover.type = TrashType.UNINSTALLED_APP;
                    leftover.appName = appName;
                    leftover.path = item.getAbsolutePath();
                    leftover.cleanFlag = packageInfo.count;
                    leftoverList.add(leftover);
                }
            }
        }

        return leftoverList;
    }

}
