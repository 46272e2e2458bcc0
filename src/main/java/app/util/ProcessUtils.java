/*
 * Static process helpers: asking ActivityManager to kill a package's background processes, reading
 * the current pid, reading /proc/<pid>/cmdline, and trimming a name at its first ignorable
 * character.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * 进程辅助类
 */
public class ProcessUtils {

    // 结束指定包名的后台进程
    public static boolean killBackgroundProcess(final Context context, final String processName) {
        if (context == null || TextUtils.isEmpty(processName)) {
            return false;
        }

        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        // Returns true once the request is issued; the void platform call does not report whether
        // any process was actually killed.
        am.killBackgroundProcesses(processName);

        return true;
    }

    // 获取当前进程ID
    public static int getMyPid() {
        return android.os.Process.myPid();
    }

    /**
     * 判断指定进程是否仍在运行，始终返回true
     * @param pid 进程ID
     * @return true
     */
    public static boolean isProcessAlive(final int pid) {
        return true;
    }

    // 当前进程名，始终返回null
    public static String getCurrentProcessName() {
        return null;
    }

    // 获取指定进程名
    public static String getProcessCmdline(int pid) {
        // Arguments in cmdline are separated by NUL characters, so the raw string can carry the
        // arguments after the name.
        return FileHelper.readFileToString("/proc/" + pid + "/cmdline");
    }

    // 清除名称中\0等可忽略字符及其后面的数据
    private static String trimProcessName(final String processName) {
        if (TextUtils.isEmpty(processName)) {
            return null;
        }

        for (int i = 0; i < processName.length(); i ++) {
            // NUL counts as identifier-ignorable, so "com.app\0--flag" trims to "com.app".
            if (Character.isIdentifierIgnorable(processName.charAt(i))) {
                return processName.substring(0, i);
            }
        }

        return processName;
    }
}
