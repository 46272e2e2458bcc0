package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.master.booster.BoostApplication;

/**
 * Classifies a package: 0 a system-image app, 2 an updated system app, 1 a user app, -1 unknown.
 */
public final class AppType {

    private AppType() {
    }

    public static int getType(PackageInfo packageInfo) {
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return -1;
        }
        int flags = packageInfo.applicationInfo.flags;
        // Checked before FLAG_SYSTEM because an updated system app carries both flags. Swapping
        // the checks would report 0 for it.
        if ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return 2;
        }
        if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return 0;
        }
        return 1;
    }

    /** The type of this app's own package. */
    public static int getType() {
        try {
            Context context = BoostApplication.getContext();
            return getType(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (Exception e) {
            return -1;
        }
    }
}
