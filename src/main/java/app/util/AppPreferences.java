/*
 * Stores the app's own flags, timestamps, counters and package selection in one private
 * SharedPreferences file, with a getter and a setter per key; each setter writes asynchronously
 * with apply. The temperature unit, the excluded packages and the cooling start time are not kept
 * here but forwarded to GlobalPrefs, AppSettings and CoolerPrefs. All callers share one lazily
 * created instance.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.master.booster.BoostApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's stored counters, times and choices. The temperature unit lives in GlobalPrefs, the boost
 * whitelist in AppSettings and the cooling time in CoolerPrefs; this class reads them from there.
 */
public class AppPreferences {

    /**
     * File name of the SharedPreferences store; changing it leaves earlier values behind in the
     * old file.
     */
    private static final String PREFS_NAME = "app_preferences";

    private static final String KEY_AGREED = "agreed";
    private static final String KEY_NOTIFICATION_ENABLED = "notification_enabled";
    private static final String KEY_LAST_BOOST_TIME = "last_boost_time";
    private static final String KEY_SHORTCUT_TIME = "shortcut_time";
    private static final String KEY_LAST_SCAN_TIME = "last_scan_time";
    private static final String KEY_LAST_CLEAN_TIME = "last_clean_time";
    private static final String KEY_LAST_OPTIMIZE_TIME = "last_optimize_time";
    private static final String KEY_SELECTED_PACKAGES = "selected_packages";
    private static final String KEY_CLEAN_COUNT = "clean_count";
    private static final String KEY_BOOST_COUNT = "boost_count";
    private static final String KEY_BOOSTED_COUNT = "boosted_count";
    // in KB, as the boost screen measures memory
    private static final String KEY_CLEANED_MEMORY = "cleaned_memory";
    private static final String KEY_TOTAL_CLEANED = "total_cleaned";
    private static final String KEY_CLEANED_JUNK_SIZE = "cleaned_junk_size";
    private static final String KEY_TOTAL_CLEANED_SIZE = "total_cleaned_size";

    private static AppPreferences instance;

    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        // Uses the application context, so the stored preferences handle does not depend on the
        // calling component.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public static AppPreferences getInstance() {
        // Looks up the context through BoostApplication, for callers that have none at hand.
        return getInstance(BoostApplication.getContext());
    }

    public boolean isWelcomeShown() {
        // Reads the same key that setAgreed writes, so the welcome counts as shown once the user
        // has agreed; it is false on first run.
        return prefs.getBoolean(KEY_AGREED, false);
    }

    public void setAgreed(boolean agreed) {
        prefs.edit().putBoolean(KEY_AGREED, agreed).apply();
    }

    public boolean isNotificationEnabled() {
        // Notifications default to on until the user turns them off.
        return prefs.getBoolean(KEY_NOTIFICATION_ENABLED, true);
    }

    public void setNotificationEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_NOTIFICATION_ENABLED, enabled).apply();
    }

    /**
     * Delegates to GlobalPrefs, so both classes report the same unit.
     */
    public boolean isCelsius() {
        return GlobalPrefs.isCelsius();
    }

    public void setCelsius(boolean celsius) {
        GlobalPrefs.setCelsius(celsius);
    }

    public long getLastBoostTime() {
        // Times default to 0 when never stored, so callers get the epoch rather than a missing
        // value.
        return prefs.getLong(KEY_LAST_BOOST_TIME, 0);
    }

    public void setLastBoostTime(long time) {
        prefs.edit().putLong(KEY_LAST_BOOST_TIME, time).apply();
    }

    public long getShortcutTime() {
        return prefs.getLong(KEY_SHORTCUT_TIME, 0);
    }

    public void setShortcutTime(long time) {
        prefs.edit().putLong(KEY_SHORTCUT_TIME, time).apply();
    }

    public long getLastScanTime() {
        return prefs.getLong(KEY_LAST_SCAN_TIME, 0);
    }

    public void setLastScanTime(long time) {
        prefs.edit().putLong(KEY_LAST_SCAN_TIME, time).apply();
    }

    public long getLastCleanTime() {
        return prefs.getLong(KEY_LAST_CLEAN_TIME, 0);
    }

    public void setLastCleanTime(long time) {
        prefs.edit().putLong(KEY_LAST_CLEAN_TIME, time).apply();
    }

    public void setLastOptimizeTime(long time) {
        prefs.edit().putLong(KEY_LAST_OPTIMIZE_TIME, time).apply();
    }

    /** The start of the last cool-down, which the temperature curve settles from. */
    public long getStartTime() {
        return CoolerPrefs.getLastCoolTime();
    }

    public Set<String> getSelectedPackages() {
        // Returns a copy, empty when nothing is stored. The set from getStringSet must not be
        // changed in place, and the copy lets callers edit it freely.
        return new HashSet<>(prefs.getStringSet(KEY_SELECTED_PACKAGES, new HashSet<String>()));
    }

    public void setSelectedPackages(Set<String> packages) {
        // Stores a copy, so later changes to the caller's set do not reach the stored value.
        prefs.edit().putStringSet(KEY_SELECTED_PACKAGES, new HashSet<>(packages)).apply();
    }

    public Set<String> getExcludedPackages() {
        // Excluded packages are the boost whitelist kept by AppSettings, read fresh on each call.
        return AppSettings.getInstance().getWhiteList();
    }

    public int getCleanCount() {
        return prefs.getInt(KEY_CLEAN_COUNT, 0);
    }

    public void setCleanCount(int count) {
        prefs.edit().putInt(KEY_CLEAN_COUNT, count).apply();
    }

    public int getBoostCount() {
        return prefs.getInt(KEY_BOOST_COUNT, 0);
    }

    public void setBoostCount(int count) {
        prefs.edit().putInt(KEY_BOOST_COUNT, count).apply();
    }

    public int getBoostedCount() {
        return prefs.getInt(KEY_BOOSTED_COUNT, 0);
    }

    public void setSelectedCount(int count) {
        // Writes the key that getBoostedCount reads, so that getter returns the count set here.
        prefs.edit().putInt(KEY_BOOSTED_COUNT, count).apply();
    }

    public int getPreviousCleaned() {
        return prefs.getInt(KEY_CLEANED_MEMORY, 0);
    }

    public void setCleanedMemory(int cleanedKb) {
        prefs.edit().putInt(KEY_CLEANED_MEMORY, cleanedKb).apply();
    }

    /**
     * Converts the stored KB value with integer division: for example, 5000 KB gives 4 MB, and any
     * value under 1024 gives 0.
     */
    public int getPendingCleanedMb() {
        return getPreviousCleaned() / 1024;
    }

    public long getTotalCleaned() {
        return prefs.getLong(KEY_TOTAL_CLEANED, 0);
    }

    public void setTotalCleaned(long total) {
        prefs.edit().putLong(KEY_TOTAL_CLEANED, total).apply();
    }

    public void addTotalCleaned(int cleaned) {
        // Reads, adds and writes back: a stored total of 100 plus 20 cleaned becomes 120. The int
        // widens to long before the sum.
        setTotalCleaned(getTotalCleaned() + cleaned);
    }

    public String getCleanedJunkSize() {
        // Returns null until setCleanedJunkSize has stored a value.
        return prefs.getString(KEY_CLEANED_JUNK_SIZE, null);
    }

    public void setCleanedJunkSize(String size) {
        prefs.edit().putString(KEY_CLEANED_JUNK_SIZE, size).apply();
    }

    public long getTotalCleanedSize() {
        return prefs.getLong(KEY_TOTAL_CLEANED_SIZE, 0);
    }

    public void setTotalCleanedSize(long size) {
        prefs.edit().putLong(KEY_TOTAL_CLEANED_SIZE, size).apply();
    }
}
