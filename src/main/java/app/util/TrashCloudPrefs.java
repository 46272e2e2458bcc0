/*
 * Static access to the "trash_cloud" SharedPreferences, which store the state of the cloud trash
 * sync. That state covers timestamps, counters, the cloud id, flags and the server URL. Each
 * accessor calls getPrefs first, because the shared field stays null until that call creates it
 * from the application context. Every setter uses apply, so the write reaches disk asynchronously
 * while later reads see the new value at once.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.master.booster.BoostApplication;

public class TrashCloudPrefs {
    private TrashCloudPrefs() {
    }

    private static SharedPreferences prefs;
    private static Context context;
    private static final String PREF_NAME = "trash_cloud";

    /**
     * Lazily fetches the preferences on first use; later calls return the cached instance.
     */
    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            context = BoostApplication.getContext();
            prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    private static final String KEY_LAST_TIME = "last_time";

    public static long getLastTime() {
        getPrefs();
        // Returns 0 when nothing has been stored.
        return prefs.getLong(KEY_LAST_TIME, 0);
    }

    public static void setLastTime(long time) {
        getPrefs();
        prefs.edit().putLong(KEY_LAST_TIME, time).apply();
    }

    private static final String KEY_HAS_PULL_DAY = "has_pull_day";

    public static boolean isHasPullDay() {
        getPrefs();
        return prefs.getBoolean(KEY_HAS_PULL_DAY, false);
    }

    public static void setHasPullDay(boolean hasPullDay) {
        getPrefs();
        prefs.edit().putBoolean(KEY_HAS_PULL_DAY, hasPullDay).apply();
    }

    private static final String KEY_PKG_NUM = "pkg_num";

    public static int getPkgNum() {
        getPrefs();
        return prefs.getInt(KEY_PKG_NUM, 0);
    }

    public static void resetPkgNum() {
        getPrefs();
        prefs.edit().putInt(KEY_PKG_NUM, 0).apply();
    }

    public static void incrementPkgNum() {
        getPrefs();
        // The current count is read, incremented, and written back, so a first call on an empty
        // store saves 1.
        prefs.edit().putInt(KEY_PKG_NUM, getPkgNum() + 1).apply();
    }

    private static final String KEY_LAST_FAILED_TIME = "last_failed_time";

    public static long getLastFailedTime() {
        getPrefs();
        return prefs.getLong(KEY_LAST_FAILED_TIME, 0);
    }

    public static void setLastFailedTime(long time) {
        getPrefs();
        prefs.edit().putLong(KEY_LAST_FAILED_TIME, time).apply();
    }

    private static final String KEY_UPDATE_T = "update_t";

    /**
     * Unlike the other counters, this one defaults to 1, not 0.
     */
    public static int getUpdateT() {
        getPrefs();
        return prefs.getInt(KEY_UPDATE_T, 1);
    }

    public static void incrementUpdateT() {
        getPrefs();
        // The read uses the same default of 1 as getUpdateT, so the first increment stores 2.
        prefs.edit().putInt(KEY_UPDATE_T, prefs.getInt(KEY_UPDATE_T, 1) + 1).apply();
    }

    public static void resetUpdateT() {
        getPrefs();
        // Resetting restores the default of 1 instead of clearing the key.
        prefs.edit().putInt(KEY_UPDATE_T, 1).apply();
    }

    private static final String KEY_UPDATE_TIME = "update_time";

    public static long getUpdateTime() {
        getPrefs();
        return prefs.getLong(KEY_UPDATE_TIME, 0);
    }

    public static void setUpdateTime(long updateTime) {
        getPrefs();
        prefs.edit().putLong(KEY_UPDATE_TIME, updateTime).apply();
    }

    private static final String KEY_CLOUD_ID = "cloud_id";

    public static void setCloudId(long cloudId) {
        getPrefs();
        prefs.edit().putLong(KEY_CLOUD_ID, cloudId).apply();
    }

    public static long getCloudId() {
        getPrefs();
        return prefs.getLong(KEY_CLOUD_ID, 0);
    }

    private static final String KEY_UN_CLEAN = "un_clean";

    public static void setUnClean(long unClean) {
        getPrefs();
        prefs.edit().putLong(KEY_UN_CLEAN, unClean).apply();
    }

    public static long getUnClean() {
        getPrefs();
        return prefs.getLong(KEY_UN_CLEAN, 0);
    }

    private static final String KEY_SERVER_URL = "server_url";

    /**
     * Base URL of the trash-rule server; none by default (then the system property
     * "trash.cloud.url" is used, if set).
     */
    public static String getServerUrl() {
        getPrefs();
        // When neither the stored value nor the property is set, the result is null.
        return prefs.getString(KEY_SERVER_URL, System.getProperty("trash.cloud.url"));
    }

    private static final String KEY_ALREADY_CLOUDY_SCAN = "already_cloudy_scan";

    public static void setAlreadyCloudyScan(boolean b) {
        getPrefs();
        prefs.edit().putBoolean(KEY_ALREADY_CLOUDY_SCAN, b).apply();
    }

    public static boolean isAlreadyCloudyScan() {
        getPrefs();
        return prefs.getBoolean(KEY_ALREADY_CLOUDY_SCAN, false);
    }


}
