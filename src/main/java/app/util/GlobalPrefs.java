/*
 * Static accessors over the private SharedPreferences file "global_config" that hold per-install
 * state. This covers permission and guide flags, version and user state, install and active
 * timestamps, user origin and channel, released counts, and the switches, intervals and thresholds
 * for trash and low-storage prompts. Each getter supplies a default for an absent key, and setters
 * use apply(), so a value reads back at once while the write reaches disk later.
 * isWithinProtectHours combines the user state and the stored active time into a single check.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.master.booster.BoostApplication;

public class GlobalPrefs {
    private static final String KEY_HIGHEST_RELEASED = "highest_released";
    private static final String KEY_LOWEST_RELEASED = "lowest_released";
    private static final String KEY_PASS_PROCESS = "pass_process";
    private static final String KEY_ALANG = "k_alang";
    private static final String KEY_UPN = "k_upn";
    private static final String KEY_CPU_LAST_CLEAN = "cpu_last_clean";
    private static final String KEY_MAIN_PAGE_FIRST_SHOW = "key_input_mainpage_first_show";
    private static final String KEY_ENTRANCE_CLICKED = "key_input_entrance_clicked";
    private static final String KEY_MAIN_TRIGGER = "KEY_MAIN_TRIGGER_ENABLED";

    /**
     * These key strings equal the ones in CloudConfigPrefs, but this class reads and writes them
     * in global_config, so a value set through one class is not seen by the other.
     */
    private static final String KEY_RC_MAX_SHOW = "rc_max_show";
    private static final String KEY_RC_INTER_HOUR = "rc_inter_hour";
    private static final String KEY_RC_SW = "rc_sw";
    private static final String KEY_RC_MEM_SIZE = "rc_mem_size";
    private static final String KEY_RD_TIMES = "rd_times";
    private static final String KEY_RD_LAST = "rd_last";
    private static final String KEY_RD_HAS_C = "rd_has_c";

    private static final String KEY_LOW_STORAGE_SWITCH = "low_storage_window_switch";
    private static final String KEY_LOW_STORAGE_INTERVAL = "low_storage_window_interval";
    private static final String KEY_LOW_STORAGE_THRESHOLD = "low_storage_window_threshold";
    private static final String KEY_LOW_STORAGE_PROTECT_TIME = "low_storage_new_user_protect_time";
    private static final String KEY_LOW_STORAGE_LAST_SHOW = "low_stor_win_last_show_time";

    private static final String KEY_PERMISSION_FIRST_TIME = "permission_frist_time_request";
    private static final String KEY_PERMISSION_GUIDE_SHOWN = "permission_guide_view_show";
    private static final String KEY_SCROLL_GUIDE_ANIM = "scrool_down_guide_anim_first";
    private static final String KEY_TRASH_NOTIFY_SWITCH = "trash_notify_switch";
    private static final String KEY_TRASH_PROTECT_TIME = "trash_notify_protect_time";
    private static final String KEY_TRASH_NOTIFY_INTERVAL = "trash_notify_interval";
    private static final String KEY_TRASH_AMOUNT = "trash_notify_trash_amount";
    private static final String KEY_TRASH_LAST_CLEAN_TIME = "key_trash_notify_last_clean_time";

    public static final int USER_STATE_NORMAL = 0;
    private static final String PREFS_TAG = "GlobalConfig";
    private static final String PREFS_NAME = "global_config";
    private static final String KEY_VERSION_CODE = "_version_code";
    private static final String KEY_USER_STATE = "user_state";
    private static final String KEY_RR = "rr";
    private static final String KEY_INSTALL_TIME = "install_time";
    private static final String KEY_ACTIVE_TIME = "active_time";
    private static final String KEY_UNMARK_WHITE_LIST = "prefs_user_unmark_white_list";
    private static final String KEY_ORGAN_USER = "organ_user";
    private static final String KEY_CL_ORGAN_USER = "cl_organ_user";
    private static final String KEY_CL_CHAN = "cl_chan";
    private static final String KEY_CELSIUS = "celsius";
    public static final int VALUE_ONE = 1;
    public static final int VALUE_NEGATIVE_ONE = -1;

    /**
     * The getters below return these numbers unchanged. Only isWithinProtectHours turns an hour
     * count into milliseconds, and it receives that count as its argument.
     */
    public static final boolean DEFAULT_FALSE = false;
    public static final long DEFAULT_PROTECT_HOURS = 6;
    public static final long DEFAULT_INTERVAL_HOURS = 24;
    public static final long DEFAULT_TRASH_AMOUNT = 300;
    public static final boolean DEFAULT_TRUE = true;
    public static final int DEFAULT_MAX_SHOW = 2;
    public static final int DEFAULT_INTER_HOUR = 6;
    public static final int DEFAULT_MEM_SIZE = 80;
    public static final boolean DEFAULT_DISABLED = false;

    public static final int DEFAULT_LOW_INTERVAL = 24;
    public static final int DEFAULT_THRESHOLD = 30;
    public static final int DEFAULT_LOW_PROTECT_HOURS = 24;

    /**
     * Opens the file through the application context on each call; Android caches the instance per
     * file name.
     */
    private static SharedPreferences getPrefs() {
        Context context = BoostApplication.getContext();
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * An absent key reads as true, so this first-time check keeps passing until
     * setFirstTimeRequest stores false; isScrollGuideAnimFirst behaves the same way.
     */
    public static boolean isFirstTimeRequest() {
        return getPrefs().getBoolean(KEY_PERMISSION_FIRST_TIME, true);
    }

    public static void setFirstTimeRequest(boolean value) {
        getPrefs().edit().putBoolean(KEY_PERMISSION_FIRST_TIME, value).apply();
    }

    public static boolean isPermissionGuideShown() {
        return getPrefs().getBoolean(KEY_PERMISSION_GUIDE_SHOWN, false);
    }

    public static void setPermissionGuideShown(boolean value) {
        getPrefs().edit().putBoolean(KEY_PERMISSION_GUIDE_SHOWN, value).apply();
    }

    public static boolean isScrollGuideAnimFirst() {
        return getPrefs().getBoolean(KEY_SCROLL_GUIDE_ANIM, true);
    }

    public static void setScrollGuideAnimFirst(boolean value) {
        getPrefs().edit().putBoolean(KEY_SCROLL_GUIDE_ANIM, value).apply();
    }

    public static void setUnmarkWhiteList(String value) {
        getPrefs().edit().putString(KEY_UNMARK_WHITE_LIST, value).apply();
    }

    /**
     * The fallback is whatever the caller passes, so a null default yields null when nothing is
     * stored.
     */
    public static String getUnmarkWhiteList(String defaultStr) {
        return getPrefs().getString(KEY_UNMARK_WHITE_LIST, defaultStr);
    }

    /**
     * Returns the caller's fallback unchanged while no version code has been stored.
     */
    public static int getVersionCode(int defaultCode) {
        return getPrefs().getInt(KEY_VERSION_CODE, defaultCode);
    }

    public static void setVersionCode(int versionCode) {
        getPrefs().edit().putInt(KEY_VERSION_CODE, versionCode).apply();
    }

    public static void setUserState(int value) {
        getPrefs().edit().putInt(KEY_USER_STATE, value).apply();
    }

    /**
     * An unset state reads as -1, which matches neither USER_STATE_NORMAL (0) nor the check in
     * isWithinProtectHours. Both therefore stay false until a state is written.
     */
    public static int getUserState() {
        return getPrefs().getInt(KEY_USER_STATE, -1);
    }

    public static boolean isNormalUser() {
        return getUserState() == USER_STATE_NORMAL;
    }

    /**
     * Falls back to AppConstants.EMPTY_STRING_A when no value is stored.
     */
    public static String getRr() {
        return getPrefs().getString(KEY_RR, AppConstants.EMPTY_STRING_A);
    }

    public static void setRr(String value) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_RR, value);
        editor.apply();
    }

    /**
     * Before recordInstallTime has run, the fallback is the current clock, so any age computed
     * from this value comes out near zero instead of failing.
     */
    public static long getInstallTime() {
        SharedPreferences prefs = getPrefs();
        return prefs.getLong(KEY_INSTALL_TIME, System.currentTimeMillis());
    }

    /**
     * Write-once: the contains check keeps the first recorded time, so calls on later launches
     * leave it unchanged.
     */
    public static void recordInstallTime() {
        SharedPreferences prefs = getPrefs();
        if (!prefs.contains(KEY_INSTALL_TIME)) {
            prefs.edit().putLong(KEY_INSTALL_TIME, System.currentTimeMillis()).apply();
        }
    }

    /**
     * Uses the same current-clock fallback as getInstallTime, so an active time that was never
     * recorded looks as if it had just been set.
     */
    public static long getActiveTime(Context context) {
        SharedPreferences prefs = getPrefs();
        return prefs.getLong(KEY_ACTIVE_TIME, System.currentTimeMillis());
    }

    /**
     * Also write-once: only the first currentTime supplied is stored, and later calls with newer
     * times are ignored.
     */
    public static void recordActiveTime(Context context, long currentTime) {
        SharedPreferences prefs = getPrefs();
        if (!prefs.contains(KEY_ACTIVE_TIME)) {
            prefs.edit().putLong(KEY_ACTIVE_TIME, currentTime).apply();
        }

    }

    /**
     * A stored cl_organ_user overrides organ_user, and both default to true. For example,
     * organ_user stored as false with cl_organ_user absent gives false, but then storing
     * cl_organ_user as true makes the result true.
     */
    public static boolean isOrganUser() {
        SharedPreferences prefs = getPrefs();
        return prefs.contains(KEY_CL_ORGAN_USER) ? getClOrganUser() : getOrganUser();
    }

    public static void setOrganUser(boolean value) {
        getPrefs().edit().putBoolean(KEY_ORGAN_USER, value).apply();
    }

    /**
     * Returns null when cl_chan has never been stored, which is why it is annotated as nullable.
     */
    @Nullable
    public static String getChannel() {
        return getPrefs().getString(KEY_CL_CHAN, null);
    }

    public static boolean getClOrganUser() {
        return getPrefs().getBoolean(KEY_CL_ORGAN_USER, true);
    }

    public static boolean getOrganUser() {
        return getPrefs().getBoolean(KEY_ORGAN_USER, true);
    }

    public static void setHighestReleased(int highestReleased) {
        getPrefs().edit().putInt(KEY_HIGHEST_RELEASED, highestReleased).apply();
    }

    /**
     * Both released counts read as 0 until first set.
     */
    public static int getHighestReleased() {
        return getPrefs().getInt(KEY_HIGHEST_RELEASED, 0);
    }

    public static void setLowestReleased(int lowestReleased) {
        getPrefs().edit().putInt(KEY_LOWEST_RELEASED, lowestReleased).apply();
    }

    public static int getLowestReleased() {
        return getPrefs().getInt(KEY_LOWEST_RELEASED, 0);
    }

    /**
     * Uses the same key name as CloudConfigPrefs.getCpuLastClean, but a different file, so the two
     * timestamps are independent.
     */
    public static long getCpuLastClean() {
        return getPrefs().getLong(KEY_CPU_LAST_CLEAN, 0);
    }

    public static void setCpuLastClean(long value) {
        getPrefs().edit().putLong(KEY_CPU_LAST_CLEAN, value).apply();
    }

    public static boolean isCelsius() {
        return getPrefs().getBoolean(KEY_CELSIUS, true);
    }

    public static void setCelsius(boolean value) {
        getPrefs().edit().putBoolean(KEY_CELSIUS, value).apply();
    }

    public static boolean isKeyInputMainPageFirstShow() {
        return getPrefs().getBoolean(KEY_MAIN_PAGE_FIRST_SHOW, true);
    }

    /**
     * One-way marker: after this call isKeyInputMainPageFirstShow returns false, and nothing in
     * this class sets it back to true.
     */
    public static void markKeyInputMainPageShown() {
        getPrefs().edit().putBoolean(KEY_MAIN_PAGE_FIRST_SHOW, false).apply();
    }

    /**
     * One-way marker as well: it only ever stores true, and an absent key reads as false.
     */
    public static void markKeyInputEntranceClicked() {
        getPrefs().edit().putBoolean(KEY_ENTRANCE_CLICKED, true).apply();
    }

    public static boolean isKeyInputEntranceClicked() {
        return getPrefs().getBoolean(KEY_ENTRANCE_CLICKED, false);
    }

    public static void setMainTriggerEnabled(boolean value) {
        getPrefs().edit().putBoolean(KEY_MAIN_TRIGGER, value).apply();
    }

    public static boolean isMainTriggerEnabled() {
        return getPrefs().getBoolean(KEY_MAIN_TRIGGER, false);
    }

    /**
     * The trash prompt switch is off unless stored. Its protect time, interval and amount getters
     * fall back to 6, 24 and 300, all stored as longs.
     */
    public static boolean isTrashNotifySwitchOn() {
        return getPrefs().getBoolean(KEY_TRASH_NOTIFY_SWITCH, DEFAULT_FALSE);
    }

    public static void setTrashNotifySwitch(boolean value) {
        getPrefs().edit().putBoolean(KEY_TRASH_NOTIFY_SWITCH, value).apply();
    }

    public static long getTrashProtectTime() {
        return getPrefs().getLong(KEY_TRASH_PROTECT_TIME, DEFAULT_PROTECT_HOURS);
    }

    public static void setTrashProtectTime(long value) {
        getPrefs().edit().putLong(KEY_TRASH_PROTECT_TIME, value).apply();
    }

    public static long getTrashNotifyInterval() {
        return getPrefs().getLong(KEY_TRASH_NOTIFY_INTERVAL, DEFAULT_INTERVAL_HOURS);
    }

    public static void setTrashNotifyInterval(long value) {
        getPrefs().edit().putLong(KEY_TRASH_NOTIFY_INTERVAL, value).apply();
    }

    public static long getTrashAmount() {
        return getPrefs().getLong(KEY_TRASH_AMOUNT, DEFAULT_TRASH_AMOUNT);
    }

    public static void setTrashAmount(long value) {
        getPrefs().edit().putLong(KEY_TRASH_AMOUNT, value).apply();
    }

    /**
     * Reads 0 until a clean time has been written.
     */
    public static long getTrashLastCleanTime() {
        return getPrefs().getLong(KEY_TRASH_LAST_CLEAN_TIME, 0);
    }

    public static void setTrashLastCleanTime(long value) {
        getPrefs().edit().putLong(KEY_TRASH_LAST_CLEAN_TIME, value).apply();
    }

    public static void setRcMaxShow(int value) {
        getPrefs().edit().putInt(KEY_RC_MAX_SHOW, value).apply();
    }

    public static int getRcMaxShow() {
        return getPrefs().getInt(KEY_RC_MAX_SHOW, DEFAULT_MAX_SHOW);
    }

    /**
     * Unlike CloudConfigPrefs.isSwitchOn, an absent rc_sw here reads as true.
     */
    public static boolean isRcSwitchOn() {
        return getPrefs().getBoolean(KEY_RC_SW, DEFAULT_TRUE);
    }

    public static void setRcInterHour(int value) {
        getPrefs().edit().putInt(KEY_RC_INTER_HOUR, value).apply();
    }

    public static int getRcInterHour() {
        return getPrefs().getInt(KEY_RC_INTER_HOUR, DEFAULT_INTER_HOUR);
    }

    public static void setRcMemSize(int value) {
        getPrefs().edit().putInt(KEY_RC_MEM_SIZE, value).apply();
    }

    public static int getRcMemSize() {
        return getPrefs().getInt(KEY_RC_MEM_SIZE, DEFAULT_MEM_SIZE);
    }

    /**
     * Both the count and the last time read as 0 when absent.
     */
    public static int getRdTimes() {
        return getPrefs().getInt(KEY_RD_TIMES, 0);
    }

    public static void setRdTimes(int times) {
        getPrefs().edit().putInt(KEY_RD_TIMES, times).apply();
    }

    public static long getRdLast() {
        return getPrefs().getLong(KEY_RD_LAST, 0);
    }

    public static void setRdLast(long value) {
        getPrefs().edit().putLong(KEY_RD_LAST, value).apply();
    }

    public static boolean getRdHasC() {
        return getPrefs().getBoolean(KEY_RD_HAS_C, false);
    }

    public static void setRdHasC(boolean value) {
        getPrefs().edit().putBoolean(KEY_RD_HAS_C, value).apply();
    }

    /**
     * Low-storage window defaults: the switch is off, the interval is 24, the threshold is 30 and
     * the new-user protect time is 24.
     */
    public static boolean isLowStorageWindowSwitchOn() {
        return getPrefs().getBoolean(KEY_LOW_STORAGE_SWITCH, DEFAULT_FALSE);
    }

    public static void setLowStorageWindowSwitch(boolean value) {
        getPrefs().edit().putBoolean(KEY_LOW_STORAGE_SWITCH, value).apply();
    }

    public static int getLowStorageWindowInterval() {
        return getPrefs().getInt(KEY_LOW_STORAGE_INTERVAL, DEFAULT_LOW_INTERVAL);
    }

    public static void setLowStorageWindowInterval(int value) {
        getPrefs().edit().putInt(KEY_LOW_STORAGE_INTERVAL, value).apply();
    }

    /**
     * Stores the current clock as the last show time. getLowStorageWindowLastShow returns 0 before
     * the first call, so an elapsed time measured from it equals the full clock value.
     */
    public static void markLowStorageWindowShown() {
        getPrefs().edit().putLong(KEY_LOW_STORAGE_LAST_SHOW, System.currentTimeMillis()).apply();
    }

    public static long getLowStorageWindowLastShow() {
        return getPrefs().getLong(KEY_LOW_STORAGE_LAST_SHOW, 0);
    }

    public static int getLowStorageWindowThreshold() {
        return getPrefs().getInt(KEY_LOW_STORAGE_THRESHOLD, DEFAULT_THRESHOLD);
    }

    public static void setLowStorageWindowThreshold(int value) {
        getPrefs().edit().putInt(KEY_LOW_STORAGE_THRESHOLD, value).apply();
    }

    /**
     * Stored as an int, whereas the trash protect time is a long; both are returned without
     * conversion.
     */
    public static int getLowStorageNewUserProtectTime() {
        return getPrefs().getInt(KEY_LOW_STORAGE_PROTECT_TIME, DEFAULT_LOW_PROTECT_HOURS);
    }

    public static void setLowStorageNewUserProtectTime(int value) {
        getPrefs().edit().putInt(KEY_LOW_STORAGE_PROTECT_TIME, value).apply();
    }

    /**
     * Requires the stored user state to equal AppConstants.DEFAULT_FLAG (0) and fewer than
     * protectHours hours to have passed since the active time. For example, protectHours 24 gives
     * 24 × 3,600,000 = 86,400,000 ms, so an active time recorded 20 hours ago passes and one
     * recorded 30 hours ago fails. With no active time recorded, getActiveTime returns now, so the
     * difference is about 0 and the check passes for any positive protectHours when the state is
     * 0.
     */
    public static boolean isWithinProtectHours(long protectHours) {
        return GlobalPrefs.getUserState() == AppConstants.DEFAULT_FLAG
                && System.currentTimeMillis() - GlobalPrefs.getActiveTime(BoostApplication.getContext())
                < protectHours * AppConstants.HOUR_IN_MS;
    }

    public static boolean isPassProcess() {
        return getPrefs().getBoolean(KEY_PASS_PROCESS, false);
    }

    /**
     * One-way flag like the key-input markers: it is set to true and never cleared here.
     */
    public static void markPassProcess() {
        getPrefs().edit().putBoolean(KEY_PASS_PROCESS, true).apply();
    }

    /**
     * Opens global_config through the caller's context rather than getPrefs. The file name and
     * mode are the same, so the language value lives in the same store as the other accessors.
     */
    public static void setAppLanguage(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_ALANG, value).apply();
    }

    public static String getAppLanguage(Context context, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_ALANG, defaultValue);
    }

    /**
     * An absent key reads as true.
     */
    public static boolean isUpn() {
        SharedPreferences prefs = getPrefs();
        return prefs.getBoolean(KEY_UPN, true);
    }

    public static void setUpn(boolean value) {
        getPrefs().edit().putBoolean(KEY_UPN, value).apply();
    }
}
