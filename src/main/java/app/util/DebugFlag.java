/*
 * Process-wide debug switch; the setter logs the new value before storing it.
 */
package app.util;

public class DebugFlag {

    private static boolean enabled;

    public static void setEnabled(boolean flag) {
        DxLog.debugLog("LLF", "flag:" + flag);
        enabled = flag;
    }

    public static boolean isEnabled() {
        return enabled;
    }

}
