/*
 * Tracks whether one monitored package stays installed during the day after it is added.
 * onPackageAdded stores the add time, version and replacing flag in private preferences.
 * checkHeartbeat then re-runs on a main-thread Handler at each hour boundary counted from the add
 * time, building reports for day 0 and day 1. An exact alarm at add time plus 24 hours leads to a
 * final report through onReceive. A stored last-report index (-2 unset, -1 final done, otherwise
 * the last day reported) makes each report happen once. start must run first, since the other
 * paths read the static context, handler and preferences it sets.
 */
package app.util;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so each receiver instance created for a broadcast sees what start stored in
 * the same process.
 */
public class PackageRetainedMonitor extends BroadcastReceiver {
    private static boolean initialized;
    private static Context appContext;
    private static String monitoredPackage;
    private static Handler handler;
    private static SharedPreferences prefs;
    private static final String PREFS_NAME = "rammaster_retained_monitor";
    private static final String TAG = "PackageRetainedMonitor";
    private static final String ACTION_LAST_REPORT = AppConstants.PACKAGE_NAME + ".action.PKG_RETAINED_MONITOR_LAST_REPORT";
    private static final String ACTION_HEART_BEAT = AppConstants.PACKAGE_NAME + ".action.PKG_RETAINED_MONITOR_HEART_BEAT";
    private static Runnable heartbeatRunnable;
    private static final String KEY_LAST_REPORT_INDEX = "key_last_report_index";
    private static final String KEY_PKG_ADD_TIME = "key_pkg_add_time";
    private static final String KEY_PKG_VERSION = "key_pkg_version";
    private static final String KEY_REPLACING = "key_replacing";
    /**
     * A day's report is made only when the check lands in minutes 0 to 9 of an hour counted from
     * the add time.
     */
    private static final int MAX_RETRIES = 10;
    /**
     * These are sentinels for KEY_LAST_REPORT_INDEX: UNSET_INDEX after a fresh add and
     * INVALID_INDEX once the final report is stored.
     */
    private static final int INVALID_INDEX = -1;
    private static final int UNSET_INDEX = -2;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_LAST_REPORT.equals(action)) {
            reportLastRetained();
        } else if (ACTION_HEART_BEAT.equals(action)) {
            // The heartbeat alarm only re-arms itself 30 minutes ahead; the hourly checks
            // themselves run on the Handler.
            scheduleHeartBeat(true);
        }
    }

    /**
     * Null arguments throw IllegalArgumentException, and later calls return at once. Inside the
     * window, the hourly check starts and both alarms are armed. Outside it, a stored day index of
     * 0 or 1 is closed with the final report, which stores -1.
     */
    public static void start(Application application,String pkg) {
        if (application == null || pkg == null)
            throw new IllegalArgumentException();

        if (initialized)
            return;

        initialized = true;
        handler = new Handler(Looper.getMainLooper());


        monitoredPackage = pkg;
        appContext = application.getApplicationContext();// 通过这样创建的当前的application上下文，相对活动而言，变成了动态全局变量。即生命周期，应用程序结束而结束
        prefs = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (checkHeartbeat()) {
            scheduleHeartBeat(false);
            scheduleLastReport();
        } else {
            int lastIndex = prefs.getInt(KEY_LAST_REPORT_INDEX, UNSET_INDEX);
            if (lastIndex != UNSET_INDEX && lastIndex != INVALID_INDEX) {
                reportLastRetained();
            }
        }
    }

    // Returns false when no package add time inside the monitoring window is recorded
    private static boolean checkHeartbeat() {
        long elapsed = getElapsedSinceAdd();
        if (elapsed < 0) {
            return false;
        }

        // For example, 3 h 05 min elapsed gives minuteMod 300000 and minuteIdx 5, and the next
        // check runs 55 minutes later.
        long minuteMod = elapsed % (60 * 60 * 1000);
        int minuteIdx = (int) (minuteMod / 60000);
        if (minuteIdx < MAX_RETRIES) {
            int lastIndex = prefs.getInt(KEY_LAST_REPORT_INDEX, UNSET_INDEX);
            // Whole days since the add time, so within the window it is 0 or 1. Each day is
            // reported at most once because the index is stored.
            int dayIndex = (int) (elapsed / (24 * 60 * 60 * 1000));
            // Starting from -2, day 0 is reported at the first qualifying check. Day 1 can only
            // occur between 24 h and 24 h 10 min, where minuteIdx is always 0 to 9.
            if (lastIndex != INVALID_INDEX && dayIndex > lastIndex) {
                // A non-negative version code means the package is still installed; otherwise the
                // version stored at add time is reported with the success flag false.
                int versionCode = getVersionCode(monitoredPackage);
                if (versionCode >= 0) {
                    reportRetained(true, dayIndex, minuteIdx, versionCode);
                } else {
                    int version = prefs.getInt(KEY_PKG_VERSION, INVALID_INDEX);
                    reportRetained(false, dayIndex, minuteIdx, version);
                }
            }
        }

        if (heartbeatRunnable == null) {
            heartbeatRunnable = new Runnable() {
                @Override
                public void run() {
                    // Removing this runnable first drops a second posting made by a direct
                    // checkHeartbeat call, e.g. from onPackageAdded.
                    handler.removeCallbacks(this);
                    checkHeartbeat();
                }
            };
        }
        // This waits until the next hour boundary. Once elapsed leaves the window, the method
        // returns before this point and the loop ends.
        long delay = 60 * 60 * 1000 - minuteMod;
        handler.postDelayed(heartbeatRunnable, delay);
        return true;
    }

    private static long getElapsedSinceAdd() {
        long addTime = prefs.getLong(KEY_PKG_ADD_TIME, -1);
        // The method returns -1 when no add time is stored or the clock reads earlier than the add
        // time.
        if (addTime > 0) {
            long elapsed = System.currentTimeMillis() - addTime;
            // one day plus ten minutes
            if (elapsed >= 0 && elapsed < 87000000L) {
                return elapsed;
            }
        }
        return -1;
    }

    private static void reportRetained(boolean success, int dayIndex, int minuteIndex, int verCode) {
        try {
            JSONObject jsonObj = new JSONObject();
            // The fields are the replacing flag, the day index (-1 for the final report), 1 if the
            // package is still installed, its version code, and minutes into the hour or past the
            // 24-hour mark.
            jsonObj.put("rmp", prefs.getInt(KEY_REPLACING, 0));
            jsonObj.put("rmi", dayIndex);
            jsonObj.put("rmf", success ? 1 : 0);
            jsonObj.put("rmv", verCode);
            jsonObj.put("rmo", minuteIndex);

            // Storing the index is what stops the same day from being reported twice.
            prefs.edit().putInt(KEY_LAST_REPORT_INDEX, dayIndex).apply();

        } catch (JSONException e) {
            // Ignored
        }
    }

    public static void onPackageAdded(String pkg, boolean replacing) {
        if (!initialized) {
            return;
        }

        // A null pkg fails equals and returns here.
        if (!monitoredPackage.equals(pkg)) {
            return;
        }

        int verCode = getVersionCode(pkg);
        // Resetting the index to -2 lets the immediate checkHeartbeat call, with elapsed near 0,
        // report day 0.
        if (verCode >= 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(KEY_PKG_ADD_TIME, System.currentTimeMillis());
            editor.putInt(KEY_LAST_REPORT_INDEX, UNSET_INDEX);
            editor.putInt(KEY_PKG_VERSION, verCode);
            editor.putInt(KEY_REPLACING, replacing ? 1 : 0);
            editor.apply();

            checkHeartbeat();

            // A final-report alarm from an earlier add time is dropped so it is armed anew.
            PendingIntent oldLast = PendingIntent.getBroadcast(appContext, 0, new Intent(ACTION_LAST_REPORT), PendingIntent.FLAG_NO_CREATE);
            if (oldLast != null) {
                ((AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE)).cancel(oldLast);
                oldLast.cancel();
            }

            // The heartbeat is not forced, so an existing heartbeat alarm is kept.
            // scheduleLastReport arms the final alarm for the new add time plus 24 h.
            scheduleHeartBeat(false);
            scheduleLastReport();
        }
    }

    private static int getVersionCode(String pkg) {
        if (TextUtils.isEmpty(pkg))
            return -1;
        int versionCode = -1;
        PackageInfo packageInfo = null;
        try {
            packageInfo = appContext.getPackageManager().getPackageInfo(pkg, 0);
            if (packageInfo != null)
                versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = -1;
        }
        return versionCode;
    }

    private static void scheduleHeartBeat(boolean force) {
        Intent intent = new Intent(ACTION_HEART_BEAT);
        // FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12; it lets the broadcast reach the app
        // while it is stopped.
        if (Build.VERSION.SDK_INT >= 12)
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // With force false, FLAG_NO_CREATE only looks up an existing PendingIntent, and finding
        // one means an alarm is pending. FLAG_CANCEL_CURRENT then gives the new alarm a fresh
        // PendingIntent.
        int flag = force ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_NO_CREATE;
        PendingIntent sender = PendingIntent.getBroadcast(appContext, 0, intent, flag);
        if (!force && sender != null)
            return; // already scheduled

        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        sender = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        long time = System.currentTimeMillis() + 30 * 60 * 1000;
        // From API 19 set() may be deferred, so setExact keeps the 30-minute timing. RTC, unlike
        // RTC_WAKEUP, waits until the device is awake.
        if (Build.VERSION.SDK_INT >= 19)
            am.setExact(AlarmManager.RTC, time, sender);
        else
            am.set(AlarmManager.RTC, time, sender);
    }

    private static void scheduleLastReport() {
        Intent intent = new Intent(ACTION_LAST_REPORT);
        if (Build.VERSION.SDK_INT >= 12)
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        int flag = PendingIntent.FLAG_NO_CREATE;
        PendingIntent sender = PendingIntent.getBroadcast(appContext, 0, intent, flag);
        if (sender != null)
            return;

        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        sender = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // With no add time stored, the trigger is 86400000 ms after the epoch, which is already
        // past, so the alarm fires at once.
        long time = prefs.getLong(KEY_PKG_ADD_TIME, 0) + 86400000;
        if (Build.VERSION.SDK_INT >= 19)
            am.setExact(AlarmManager.RTC_WAKEUP, time, sender);
        else
            am.set(AlarmManager.RTC_WAKEUP, time, sender);
    }

    private static void reportLastRetained() {
        int lastIndex = prefs.getInt(KEY_LAST_REPORT_INDEX, UNSET_INDEX);
        // reportRetained stores -1 below, so this check lets the final report run once per add.
        if (lastIndex != INVALID_INDEX) {
            long addTime = prefs.getLong(KEY_PKG_ADD_TIME, -1);
            long elapsed = System.currentTimeMillis() - addTime;
            // For example, a delivery at 24 h 02 min after the add gives 2.
            int minuteDiv = (int) ((elapsed - 86400000) / 60000);
            int versionCode = getVersionCode(monitoredPackage);
            if (versionCode >= 0) {
                reportRetained(true, INVALID_INDEX, minuteDiv, versionCode);
            } else {
                int verCodeSet = prefs.getInt(KEY_PKG_VERSION, INVALID_INDEX);
                reportRetained(false, INVALID_INDEX, minuteDiv, verCodeSet);
            }
        }
    }
}
