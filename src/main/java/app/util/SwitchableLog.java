package app.util;

import android.util.Log;

/**
 * Wraps android.util.Log behind one global on/off switch, so each method here logs only while
 * enabled is true. Some methods take a caller tag, the *Tagged ones use the class tag, and the
 * report methods pass through to errorTagged.
 */
public class SwitchableLog {

    private static final String TAG = "LogUtil";
    /**
     * Static and on by default, so setEnabled(false) silences every caller in the process until it
     * is turned back on.
     */
    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        SwitchableLog.enabled = enabled;
    }

    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (enabled) {
            Log.w(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public static void errorAll(String message) {
        if (enabled) {
            // Uses the fixed tag "all" in place of a caller-supplied one.
            Log.e("all", message);
        }
    }

    public static void infoTagged(String message) {
        if (enabled)
            Log.i(TAG, message);
    }

    public static void warnTagged(String message) {
        if (enabled)
            Log.w(TAG, message);
    }

    public static void errorTagged(String message) {
        if (enabled)
            Log.e(TAG, message);
    }

    public static void reportError(String message) {
        // reportError and report both end here, so they log at error level under the class tag and
        // obey the enabled switch.
        errorTagged(message);
    }

    public static void report(String message) {
        reportError(message);
    }
}
