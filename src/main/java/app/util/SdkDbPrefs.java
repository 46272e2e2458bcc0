/*
 * Reads and writes integer values in one private SharedPreferences file, opened once and then kept
 * in a static field.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SdkDbPrefs {
    private static final String prefsName = "antivirus_sdk_db_prefs";
    private static SharedPreferences prefs = null;

    /**
     * Only the first caller's context opens the file; later calls reuse the cached instance
     * whatever context they pass.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null)
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs;
    }

    public static void putInt2(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt2(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }
}
