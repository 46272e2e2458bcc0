/*
 * Static helpers that read app-wide state: a countdown measured from the install time in
 * GlobalPrefs, a check of running processes against this app's own package name, and an overlay
 * permission check made through reflection.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.master.booster.BoostApplication;

import java.lang.reflect.Method;
import java.util.List;

public class CommonUtils {
    private static final String TAG = "CommonUtils";
    public static final int MAX_DURATION_MS = 67000;

    /**
     * Subtracts the time since install from 67000 ms and clamps the result to [0, 67000]. For
     * example, 20000 ms after install gives 47000, 80 s after gives 0, and an install time in the
     * future gives 67000.
     */
    public static long getRemainingDelay() {
        long remaining;

        remaining = MAX_DURATION_MS - (System.currentTimeMillis() - GlobalPrefs.getInstallTime());
        if (remaining >= 0) {
            // Clamp to the maximum duration
            if (remaining > MAX_DURATION_MS) {
                remaining = MAX_DURATION_MS;
            }
        } else {
            remaining = 0;
        }
        return remaining;
    }

    /**
     * Returns true at the first process whose first package name is not this app's. Null entries
     * and empty package lists are skipped, and a null list gives false.
     */
    public static boolean hasOtherAppRunning(final List<ActivityManager.RunningAppProcessInfo> procInfos) {
        if (null == procInfos) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo proc : procInfos) {
            if (null != proc) {
                String[] pkgList = proc.pkgList;
                if (null == pkgList || 0 == pkgList.length) {
                    continue;
                }
                String pkgName = proc.pkgList[0];
                if (!BoostApplication.getInstance().getPackageName().equals(pkgName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Below API 23 the result is always true. From API 23 on, Settings.canDrawOverlays is called
     * by reflection, and any exception counts as allowed.
     */
    public static boolean canDrawOverlays() {
        if (Build.VERSION.SDK_INT >= 23) {
            Context c = BoostApplication.getInstance();
            try {
                Class clazz = Settings.class;
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                return (Boolean) canDrawOverlays.invoke(Settings.class, c);
            } catch (Exception e) {
                /* kiss: default allow */
                return true;
            }
        } else {
            return true;
        }
    }
}
