/*
 * Stores cooling history (last cool time, temperature and temperature drop) in a private
 * SharedPreferences file through static getters and setters.
 */
package app.util;

import android.content.SharedPreferences;

import com.master.booster.BoostApplication;

public class CoolerPrefs {

    private static final String PREFS_NAME = "rammaster_cpu_cool";

    private static final String TEMP_KEY_PREFIX = "tem";
    public static final String KEY_LAST_COOL_TIME = "_cpu_co_ls_ti";
    public static final String KEY_TEMPERATURE = "_cpu_co_ls_te";
    public static final String KEY_TEMPERATURE_DROP = "_cpu_co_ls_te_drop";

    public static final int MAX_TEMPERATURE = 40;

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the preferences object is looked up again on each call.
        return BoostApplication.getInstance().getSharedPreferences(PREFS_NAME, 0);
    }

    public static long getLastCoolTime() {
        return prefs().getLong(KEY_LAST_COOL_TIME, 0);
    }

    public static void setLastCoolTime(long lastTime) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong(KEY_LAST_COOL_TIME, lastTime);
        // apply writes to disk asynchronously, but later reads in this process see the new value
        // at once.
        editor.apply();
    }

    public static int getTemperature() {
        // With nothing stored, temperature defaults to 30, drop to 5 and last cool time to 0.
        return prefs().getInt(KEY_TEMPERATURE, 30);
    }

    public static void setTemperature(int temperature) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putInt(KEY_TEMPERATURE, temperature);
        editor.apply();
    }

    public static int getTemperatureDrop() {
        return prefs().getInt(KEY_TEMPERATURE_DROP, 5);
    }

    public static void setTemperatureDrop(int temperatureDrop) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putInt(KEY_TEMPERATURE_DROP, temperatureDrop);
        editor.apply();
    }
}
