/*
 * Keeps the battery-saver counters, the boost whitelist and the charge-guide time in a private
 * SharedPreferences file behind one shared instance, with apply-based setters. refresh swaps in a
 * multi-process handle so that values written by another process can be read. The temperature unit
 * and the last temperature are forwarded to GlobalPrefs and CoolerPrefs.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.master.booster.BoostApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Battery saver counters, the boost whitelist and the charge guide time. The temperature unit is
 * GlobalPrefs' and the last cooled temperature CoolerPrefs'.
 */
public class AppSettings {

    private static final String PREFS_NAME = "app_settings";

    private static final String KEY_WHITE_LIST = "white_list";
    private static final String KEY_LAST_BATTERY_SAVE_TIME = "last_battery_save_time";
    private static final String KEY_SAVED_APP_COUNT = "saved_app_count";
    private static final String KEY_BATTERY_SAVE_COUNT = "battery_save_count";
    private static final String KEY_CHARGE_GUIDE_SHOW_TIME = "charge_guide_show_time";

    private static AppSettings instance;

    private final Context context;
    /**
     * Not final because refresh replaces the handle; every getter and setter goes through
     * whichever handle is current.
     */
    private SharedPreferences prefs;

    private AppSettings(Context context) {
        // Kept as the application context, since refresh needs a context long after construction.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    public static AppSettings getInstance() {
        return getInstance(BoostApplication.getContext());
    }

    /** Reloads the stored values, which another process may have written. */
    @SuppressWarnings("deprecation")
    public void refresh() {
        // MODE_MULTI_PROCESS makes the framework check the file on disk for changes when the
        // handle is obtained, instead of serving only the copy already loaded in memory.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    public boolean isTemperatureCelsius() {
        return GlobalPrefs.isCelsius();
    }

    public float getLastTemperature() {
        return CoolerPrefs.getTemperature();
    }

    public Set<String> getWhiteList() {
        // Returns an editable copy, empty when nothing is stored; the set from getStringSet itself
        // must not be modified.
        return new HashSet<>(prefs.getStringSet(KEY_WHITE_LIST, new HashSet<String>()));
    }

    public void setWhiteList(Set<String> whiteList) {
        // Copies the argument, so later edits to the caller's set do not change what is stored.
        prefs.edit().putStringSet(KEY_WHITE_LIST, new HashSet<>(whiteList)).apply();
    }

    public long getLastBatterySaveTime() {
        return prefs.getLong(KEY_LAST_BATTERY_SAVE_TIME, 0);
    }

    public void setLastBatterySaveTime(long time) {
        prefs.edit().putLong(KEY_LAST_BATTERY_SAVE_TIME, time).apply();
    }

    public int getSavedAppCount() {
        return prefs.getInt(KEY_SAVED_APP_COUNT, 0);
    }

    public void setSavedAppCount(int count) {
        prefs.edit().putInt(KEY_SAVED_APP_COUNT, count).apply();
    }

    public int getBatterySaveCount() {
        return prefs.getInt(KEY_BATTERY_SAVE_COUNT, 0);
    }

    public void setBatterySaveCount(int count) {
        prefs.edit().putInt(KEY_BATTERY_SAVE_COUNT, count).apply();
    }

    public void setChargeGuideShowTime(long time) {
        prefs.edit().putLong(KEY_CHARGE_GUIDE_SHOW_TIME, time).apply();
    }
}
