/*
 * Stores trash-cleaning and notification state in one private SharedPreferences file cached in a
 * static field. Each accessor reads or writes a single key and falls back to a fixed default when
 * the key is absent. Methods taking a Context use it only if they are the first to open the file;
 * the parameterless ones get their context from BoostApplication.getContext(). Some setters write
 * with commit and others with apply, so they differ in whether the caller waits for the disk
 * write.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.master.booster.BoostApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class TrashCleanConfig {
    private static final String prefsName = "trash_clean_configs";

    public static final int defaultHours = 24;

    public static final String cleanSwitchKey = "clean_switch";
    public static final String cleanIntervalKey = "clean_interval";
    public static final String cleanThresholdKey = "clean_threshold";
    public static final String notifySwitchKey = "nu_switch";
    public static final String notifyScanIntervalKey = "nu_scaninterv";
    public static final String notifySizeKey = "nu_size";
    private static final String activeTimeKey = "active_time";

    public static final boolean defaultEnabled = false;
    public static final boolean defaultSwitchOn = true;
    public static final int defaultScanInterval = 6;
    public static final int defaultNotifySize = 10;
    public static final int defaultThreshold = 300;

    private static final String memTrashLastCleanTimeKey = "mem_trash_last_cleanned_time";
    private static final String memTrashLastCleanPkgsKey = "mem_trash_last_cleanned_pkgs";
    private static final String lastTrashCleanTimeKey = "trashclean_lastesttime";
    private static final String lastScanTimeKey = "last_scan_time";
    private static final String lastScanNotifyTimeKey = "last_scan_notify_time";
    private static final String personalLanguageKey = "presonal_language";
    private static final String trashCleanTotalKey = "trash_clean_total";
    private static final String trashCleanDeepKey = "trash_clean_deep";
    private static final String trashCleanAllDefaultKey = "trash_clean_all_default";
    private static final String userStateKey = "user_state";

    private static SharedPreferences prefs = null;
    private static final String notifyLastClickTimeKey = "notify_lastclick_time";
    private static final String sceneLockscreenTrashScanLastTimeKey = "scene_lockscreen_trashscan_lastesttime";
    private static final String sceneLockscreenTrashScanSizeKey = "scene_lockscreen_trashscan_size";

    /**
     * The file is opened once with whichever context first reaches here; later calls reuse it
     * regardless of the context passed.
     */
    private static SharedPreferences getPrefs(Context context) {
        if(prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void setMemTrashLastCleanTime(Context context, long time) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(memTrashLastCleanTimeKey, time);
        // commit writes to disk on the calling thread, so this setter blocks until the write
        // finishes, unlike the apply-based setters.
        editor.commit();
    }

    public static long getMemTrashLastCleanTime(Context context) {
        // Long getters in this class return 0 when their key is absent, except
        // getNotifyLastClickTime.
        return getPrefs(context).getLong(memTrashLastCleanTimeKey, 0);
    }

    public static void setMemTrashLastCleanPkgs(Context context, List<String> pkgs) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        StringBuilder sb = new StringBuilder();
        // Appends a comma after every name, so the list [a, b] is stored as "a,b,".
        for(String item: pkgs) {
            sb.append(item);
            sb.append(",");
        }
        editor.putString(memTrashLastCleanPkgsKey, sb.toString());
        editor.commit();
    }

    public static List<String> getMemTrashLastCleanPkgs(Context context) {
        // Returns null when nothing was ever stored; otherwise split drops the trailing empty
        // piece, so "a,b," reads back as [a, b] in a new modifiable list.
        String value = getPrefs(context).getString(memTrashLastCleanPkgsKey, null);
        if(value != null) {
            String[] pkgs = value.split(",");
            if(pkgs != null) {
                return new ArrayList<String>(Arrays.asList(pkgs));
            }
        }
        return null;
    }

    public static void setLastScanTime(Context context, long time) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(lastScanTimeKey, time);
        editor.commit();
    }

    public static long getLastScanTime(Context context) {
        return getPrefs(context).getLong(lastScanTimeKey, 0);
    }

    public static void setLastScanNotifyTime(Context context, long time) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(lastScanNotifyTimeKey, time);
        editor.commit();
    }

    public static long getLastScanNotifyTime(Context context) {
        return getPrefs(context).getLong(lastScanNotifyTimeKey, 0);
    }

    public static boolean isPersonalLanguage(Context context) {
        return getPrefs(context).getBoolean(personalLanguageKey, false);
    }

    public static void setPersonalLanguage(Context context, boolean isPersonal) {
        // apply updates the in-memory value at once and writes to disk in the background, so the
        // caller does not wait.
        getPrefs(context).edit().putBoolean(personalLanguageKey, isPersonal).apply();
    }

    public static void setTrashCleanTotal(Context context, long size) {
        getPrefs(context).edit().putLong(trashCleanTotalKey, size).apply();
    }

    public static long getTrashCleanTotal(Context context) {
        return getPrefs(context).getLong(trashCleanTotalKey, 0);
    }

    // Stores a random percentage between 50 and 70.
    public static void randomizeTrashCleanDeep(Context context) {
        SharedPreferences prefs = getPrefs(context);
        Random random = new Random();
        // nextInt(70) gives 0 to 69 and the remainder by 21 gives 0 to 20, so the stored value
        // lies in 50 to 70; for example 69 % 21 = 6 gives 56.
        int tmp = random.nextInt(70) % 21 + 50;
        prefs.edit().putInt(trashCleanDeepKey, tmp).apply();
    }

    public static String getTrashCleanDeepText(Context context) {
        // Until randomizeTrashCleanDeep has stored a value, the fallback of 50 makes this return
        // "50%".
        return getPrefs(context).getInt(trashCleanDeepKey, 50) + "%";
    }

    public static void setTrashCleanAllDefault(Context context, long allDefaultSize) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(trashCleanAllDefaultKey, allDefaultSize);
        editor.commit();
    }

    public static long getTrashCleanAllDefault(Context context) {
        return getPrefs(context).getLong(trashCleanAllDefaultKey, 0);
    }

    public static void setUserState(Context context, int state) {
        getPrefs(context).edit().putInt(userStateKey, state).apply();
    }

    public static int getUserState(Context context) {
        // Returns -1 when no state has been stored.
        return getPrefs(context).getInt(userStateKey, -1);
    }

    public static boolean isNewUser(Context context) {
        // Any state of zero or below counts as new, including the -1 returned when no state is
        // stored.
        return getUserState(context) <= 0;
    }

   /**
    * Takes its context from BoostApplication.getContext() rather than from the caller, so it can
    * be called without one.
    */
   public static void setNotifyLastClickTime(long time) {
        getPrefs(BoostApplication.getContext()).edit().putLong(notifyLastClickTimeKey, time).apply();
    }

    public static long getNotifyLastClickTime() {
        // With no click stored, the current time is returned, so the time elapsed since the last
        // click reads as about zero rather than as time since the epoch.
        return getPrefs(BoostApplication.getContext()).getLong(notifyLastClickTimeKey, System.currentTimeMillis());
    }

    public static long getSceneLockscreenTrashScanSize() {
        return getPrefs(BoostApplication.getContext()).getLong(sceneLockscreenTrashScanSizeKey,0L);
    }

    public static void setSceneLockscreenTrashScanSize(long lockscreenTrashScanSize) {
        getPrefs(BoostApplication.getContext()).edit().putLong(sceneLockscreenTrashScanSizeKey, lockscreenTrashScanSize).apply();
    }

    public static long getSceneLockscreenTrashScanLastTime() {
        return getPrefs(BoostApplication.getContext()).getLong(sceneLockscreenTrashScanLastTimeKey,0L);
    }

    public static void setSceneLockscreenTrashScanLastTime(long lockscreenTrashScanLastTime) {
        getPrefs(BoostApplication.getContext()).edit().putLong(sceneLockscreenTrashScanLastTimeKey, lockscreenTrashScanLastTime).apply();
    }

    public static void setTrashCleanLastTime(long trashCleanLastTime) {
        // Uses the same key that getTrashCleanLastTime reads, so the two always refer to one
        // stored value.
        getPrefs(BoostApplication.getContext()).edit().putLong(lastTrashCleanTimeKey, trashCleanLastTime).apply();
    }

    public static long getTrashCleanLastTime() {
        return getPrefs(BoostApplication.getContext()).getLong(lastTrashCleanTimeKey,0);
    }

}
