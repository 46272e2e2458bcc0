/*
 * Samples Linux /proc files and the sticky battery broadcast for CPU time, CPU load, per-process
 * CPU time, process ids, total memory and battery temperature. The usage methods read the system
 * counters, sleep 500 ms on the calling thread, read them again, and divide the busy delta by the
 * total delta. Counters come from splitting the whole file on whitespace, so index 0 is the first
 * line's "cpu" label.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统硬件信息
 */
public class SystemStats {

    // CPU统计文件路径
    private static final String statPath = "/proc/stat";

    // 内存状态文件路径
    private static final String memInfoPath = "/proc/meminfo";

    /**
     * 获取CPU总工作时间
     * @return /proc/stat首行第1至第7项时间之和
     */
    public static long getTotalCpuTime() {
        String stat = FileHelper.readFileToString(statPath);

        // 内容为空
        if (TextUtils.isEmpty(stat)) {
            return 0;
        }

        // Index 0 is the "cpu" label, so indexes 1 to 7 are user, nice, system, idle, iowait, irq
        // and softirq of the aggregate line.
        String[] stats = stat.split("\\s+");

        // 分割出错
        if (stats == null || stats.length < 8) {
            return 0;
        }

        long result = 0;
        for (int i = 1; i < 8; i ++) {
            // A non-numeric field makes parseLong throw out of this method, since nothing here
            // catches it.
            result += Long.parseLong(stats[i]);
        }

        return result;
    }

    /**
     * 获取CPU总空闲时间。
     * @return /proc/stat首行的idle项
     */
    public static long getIdleCpuTime() {
        String stat = FileHelper.readFileToString(statPath);

        // 内容为空
        if (TextUtils.isEmpty(stat)) {
            return 0;
        }

        // 按空白分割字符串
        String[] stats = stat.split("\\s+");

        // 分割出错
        if (stats == null || stats.length < 8) {
            return 0;
        }

        // Index 4 is the fourth counter, idle; iowait is not included.
        long result = Long.parseLong(stats[4]);

        return result;
    }

    /**
     * 获取CPU利用率
     * @return 500毫秒内的CPU利用率，0到1之间
     */
    public static double getCpuUsage() {
        double result = 0;
        long totalCpuTimeBegin = getTotalCpuTime();
        long idleCpuTimeBegin = getIdleCpuTime();

        try {
            // Blocks the calling thread for the whole 500 ms window.
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }

        long totalCpuTimeEnd = getTotalCpuTime();
        long idleCpuTimeEnd = getIdleCpuTime();
        long totalUsageTime = totalCpuTimeEnd - totalCpuTimeBegin;
        long idleUsageTime = idleCpuTimeEnd - idleCpuTimeBegin;

        // A zero delta, including when both reads failed and returned 0, gives 0 instead of
        // dividing by zero.
        if (totalUsageTime == 0) {
            return 0;
        }

        // Example: a total delta of 200 ticks and an idle delta of 150 give (200 - 150) / 200 =
        // 0.25.
        result = (double)(totalUsageTime - idleUsageTime) / (double)totalUsageTime;

        return result;
    }

    /**
     * 获取当前进程外其它进程CPU占用率
     * @return 500毫秒内其它进程的CPU占用率
     */
    public static double getOtherCpuUsage() {
        double result = 0;
        long totalCpuTimeBegin = getTotalCpuTime();
        long idleCpuTimeBegin = getIdleCpuTime();
        int pid = ProcessUtils.getMyPid();
        // The process counters from /proc/<pid>/stat are sampled over the same window as the
        // system counters.
        long myCpuTimeBegin = getProcessCpuTime(pid);

        try {
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }

        long totalCpuTimeEnd = getTotalCpuTime();
        long idleCpuTimeEnd = getIdleCpuTime();
        long myCpuTimeEnd = getProcessCpuTime(pid);
        long totalUsageTime = totalCpuTimeEnd - totalCpuTimeBegin;
        long idleUsageTime = idleCpuTimeEnd - idleCpuTimeBegin;
        long myUsageTime = myCpuTimeEnd - myCpuTimeBegin;

        if (totalUsageTime == 0) {
            return 0;
        }

        // Example: total 200, idle 120 and own 30 give (200 - 120 - 30) / 200 = 0.25.
        result = (double)(totalUsageTime - idleUsageTime - myUsageTime) / (double)totalUsageTime;

        return result;
    }

    /**
     * 获取指定进程CPU时间
     * @param pid 进程ID
     * @return utime、stime、cutime、cstime之和
     */
    public static long getProcessCpuTime(int pid) {
        String stat = FileHelper.readFileToString("/proc/" + pid + "/stat");

        // 内容为空
        if (TextUtils.isEmpty(stat)) {
            return 0;
        }

        // 按空白分割字符串
        String[] stats = stat.split("\\s+");

        // 分割出错
        if (stats == null || stats.length < 17) {
            return 0;
        }

        long result = 0;

        // Indexes 13 to 16 are the 14th to 17th stat fields: utime, stime, cutime and cstime, the
        // last two counting waited-for children.
        result = Long.parseLong(stats[13]) + Long.parseLong(stats[14]) + Long.parseLong(stats[15]) + Long.parseLong(stats[16]);

        return result;
    }

    /**
     * 获取系统所有进程
     * @return 进程ID列表，无法读取/proc时为null
     */
    public static List<Integer> listProcessIds() {
        List<Integer> result = new ArrayList<>();

        File procDir = new File("/proc/");
        String[] files = procDir.list();

        if (files == null) {
            return null;
        }

        for (int i = 0; i < files.length; i ++) {
            // Only all-digit entries in /proc are process directories; names such as self or
            // meminfo are skipped.
            if (files[i].matches("[0-9]+")) {
                result.add(Integer.parseInt(files[i]));
            }
        }

        return result;
    }

    /**
     * 获取系统内存总大小
     * @return 内存总大小，单位为kB
     */
    public static long getMemTotal() {
        String memInfo = FileHelper.readFileToString(memInfoPath);

        // 文件内容为空
        if (TextUtils.isEmpty(memInfo)) {
            return 0;
        }

        // Takes the text between the first ':' and the first 'k', which is the MemTotal value on
        // the file's first line; for "MemTotal:  3842112 kB" that is 3842112.
        String memTotal = memInfo.substring(memInfo.indexOf(':') + 1, memInfo.indexOf('k'));

        return Long.parseLong(memTotal.trim());
    }

    /**
     * 电池温度以0.1摄氏度为单位读取，缺省或为0时按34度计算。
     * @param context 上下文
     * @return 电池当前温度值，单位为摄氏度
     */
    public static double getBatteryTemperature(final Context context) {
        if (context == null) {
            return 0;
        }

        // A null receiver returns the last sticky battery broadcast without registering anything.
        Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int temperature = defaultTemperature;

        if(batteryInfoIntent != null) {
            temperature = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, defaultTemperature);
        }

        if (0 == temperature) {
            temperature = defaultTemperature;
        }

        // The extra is in tenths of a degree, so 315 becomes 31.5 and the fallback 340 becomes
        // 34.0.
        return (double)temperature / (double)10;
    }

    // 默认电池温度 34度
    private final static int defaultTemperature = 340;
}
