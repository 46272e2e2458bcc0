/*
 * Static getters and setters over the private SharedPreferences file "cloud_config", each
 * returning a fixed default when its key is absent. Writes use apply(), so a later read sees the
 * new value at once while the disk write happens asynchronously. Several key strings match keys in
 * GlobalPrefs, but that class uses a different file, so the two stores hold separate values.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.master.booster.BoostApplication;

public class CloudConfigPrefs {
    public static final String PREFS_NAME = "CloudControlConfig";
    public static final String KEY_MAX_SHOW = "rc_max_show";
    public static final String KEY_INTER_HOUR = "rc_inter_hour";
    public static final String KEY_SWITCH = "rc_sw";
    public static final boolean DEFAULT_SWITCH = false;

    public static final int DEFAULT_MAX_SHOW = 2;
    public static final int DEFAULT_INTER_HOUR = 6;
    public static final int DEFAULT_MEM_SIZE = 80;

    private static final String PREFS_FILE = "cloud_config";
    private static final String KEY_MEM_SIZE = "rc_mem_size";
    private static final String KEY_TIMES = "rd_times";
    private static final String KEY_LAST = "rd_last";
    private static final String KEY_HAS_C = "rd_has_c";

    private static final String KEY_CELSIUS = "celsius";
    private static final String KEY_CPU_LAST_CLEAN = "cpu_last_clean";

    /**
     * Called on every access, so the application context must be available. Android returns the
     * same cached SharedPreferences instance for the same file name.
     */
    private static SharedPreferences getPrefs() {
        Context context = BoostApplication.getContext();
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public static void setMaxShow(int value) {
        getPrefs().edit().putInt(KEY_MAX_SHOW, value).apply();
    }

    public static int getMaxShow() {
        return getPrefs().getInt(KEY_MAX_SHOW, DEFAULT_MAX_SHOW);
    }

    public static void setSwitch(boolean value) {
        getPrefs().edit().putBoolean(KEY_SWITCH, value).apply();
    }

    /**
     * Defaults to false here, while GlobalPrefs.isRcSwitchOn reads the same key name from its own
     * file with a default of true.
     */
    public static boolean isSwitchOn() {
        return getPrefs().getBoolean(KEY_SWITCH, DEFAULT_SWITCH);
    }

    public static void setInterHour(int value) {
        getPrefs().edit().putInt(KEY_INTER_HOUR, value).apply();
    }

    public static int getInterHour() {
        return getPrefs().getInt(KEY_INTER_HOUR, DEFAULT_INTER_HOUR);
    }

    public static void setMemSize(int value) {
        getPrefs().edit().putInt(KEY_MEM_SIZE, value).apply();
    }

    public static int getMemSize() {
        return getPrefs().getInt(KEY_MEM_SIZE, DEFAULT_MEM_SIZE);
    }

    /**
     * A missing counter reads as 0, and so does a missing timestamp in getLastTime.
     */
    public static int getTimes() {
        return getPrefs().getInt(KEY_TIMES, 0);
    }

    public static void setTimes(int value) {
        getPrefs().edit().putInt(KEY_TIMES, value).apply();
    }

    public static long getLastTime() {
        return getPrefs().getLong(KEY_LAST, 0);
    }

    public static void setLastTime(long value) {
        getPrefs().edit().putLong(KEY_LAST, value).apply();
    }

    public static boolean hasCompleted() {
        return getPrefs().getBoolean(KEY_HAS_C, false);
    }

    public static void setHasCompleted(boolean value) {
        getPrefs().edit().putBoolean(KEY_HAS_C, value).apply();
    }

    public static long getCpuLastClean() {
        return getPrefs().getLong(KEY_CPU_LAST_CLEAN, 0);
    }

    public static void setCpuLastClean(long value) {
        getPrefs().edit().putLong(KEY_CPU_LAST_CLEAN, value).apply();
    }

    /**
     * An unset value reads as true, unlike the other two boolean flags in this file, which default
     * to false.
     */
    public static boolean isCelsius() {
        return getPrefs().getBoolean(KEY_CELSIUS, true);
    }

    public static void setCelsius(boolean value) {
        getPrefs().edit().putBoolean(KEY_CELSIUS, value).apply();
    }
}
