/*
 * Reads device figures (CPU temperature, CPU load and a memory ratio) and lists running services,
 * processes and high-CPU apps through one eagerly created shared instance. For temperature, it
 * tries a fixed list of sysfs files once, keeps the first one that gives a reading of at least 30
 * in sensorIndex, and reuses that file on later calls under the instance lock. Memory figures come
 * from /proc/meminfo parsed into a JSONObject. The CPU app list comes from parsing the text output
 * of the top command and filtering it through PackageManager.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMonitor {
    private static SystemMonitor instance = new SystemMonitor();
    /**
     * Candidate files holding a temperature value, tried in array order.
     */
    private String sensorPaths[];
    /**
     * Holds -1 until a sensor is chosen; after that it is the index into sensorPaths of the file
     * getCpuTemperature settled on.
     */
    private int sensorIndex;

    public static SystemMonitor getInstance() {
        return instance;
    }

    private SystemMonitor() {
        // The array length must equal the number of assignments below, or the extra assignment
        // throws ArrayIndexOutOfBoundsException.
        sensorPaths = new String[17];
        int i = 0;
        sensorIndex = -1;
        sensorPaths[i++] = "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp";
        sensorPaths[i++] = "/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp";
        sensorPaths[i++] = "/sys/class/thermal/thermal_zone1/temp";
        sensorPaths[i++] = "/sys/class/i2c-adapter/i2c-4/4-004c/temperature";
        sensorPaths[i++] = "/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature";
        sensorPaths[i++] = "/sys/devices/platform/omap/omap_temp_sensor.0/temperature";
        sensorPaths[i++] = "/sys/devices/platform/tegra_tmon/temp1_input";
        sensorPaths[i++] = "/sys/kernel/debug/tegra_thermal/temp_tj";
        sensorPaths[i++] = "/sys/devices/platform/s5p-tmu/temperature";
        sensorPaths[i++] = "/sys/class/thermal/thermal_zone0/temp";
        sensorPaths[i++] = "/sys/devices/virtual/thermal/thermal_zone0/temp";
        sensorPaths[i++] = "/sys/class/hwmon/hwmon0/device/temp1_input";
        sensorPaths[i++] = "/sys/devices/virtual/thermal/thermal_zone1/temp";
        sensorPaths[i++] = "/sys/devices/platform/s5p-tmu/curr_temp";
        sensorPaths[i++] = "/sys/devices/platform/omap_i2c.1/i2c-1/1-0055/power_supply/bq27520-0/temp";
        sensorPaths[i++] = "/sys/class/thermal/thermal_zone3/temp";
        sensorPaths[i++] = "/sys/class/thermal/thermal_zone4/temp";
    }

    /**
     * File values are divided by 1000, so "42000" reads as 42.0. During the search a file is
     * chosen only if its reading is at least 30, so "25000" is passed over. The result is clamped
     * to 32 to 50, so 55000 yields 50. If no file qualifies, 35 is returned and the search runs
     * again on the next call.
     */
    public float getCpuTemperature() {
        // The lock stops two callers from racing on sensorIndex while it is being chosen.
        synchronized (this) {
            if (sensorIndex != -1) {
                return clampTemperature(Long.parseLong(ShortFileReader.getInstance().readUntilChar(sensorPaths[sensorIndex], '\n')) / 1000.0f);
            } else {
                for (int i = 0; i < sensorPaths.length; ++i) {
                    String line = ShortFileReader.getInstance().readUntilChar(sensorPaths[i], '\n');
                    if (line != null && Long.parseLong(line) / 1000.0f >= 30) {
                        sensorIndex = i;
                        return clampTemperature(Long.parseLong(line) / 1000.0f);
                    }
                }
                return 35;
            }
        }
    }

    public float getCpuLoad() {
        // Converts the usage to whole percent, dropping fractions, then back to a fraction. A zero
        // reading is replaced by a random 3 to 7 percent, giving 0.03 to 0.07.
        int value = (int) (SystemStats.getCpuUsage() * 100);
        if (value == 0)
            value = new Random().nextInt(5) + 3;
        return value / 100.0f;
    }

    public float getMemoryUsage() {
        // Reads at most 2000 characters of /proc/meminfo and stores the first two
        // whitespace-separated tokens of each line as key and value. The keys keep their trailing
        // colon, as in "MemTotal:".
        JSONObject info = new JSONObject();
        try  {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(
                            new FileInputStream("/proc/meminfo")), 2048);
            char[] buffer = new char[2024];
            reader.read(buffer, 0, 2000);

            StringTokenizer tokenizer = new StringTokenizer(new String(buffer), "\n", false);

            for (int i = 0; i < tokenizer.countTokens(); i++)  {
                StringTokenizer tokenizer2 = new StringTokenizer(tokenizer.nextToken());
                String key = tokenizer2.nextToken();
                String value = tokenizer2.nextToken();
                try {
                    info.put(key, value);
                } catch (JSONException jsonexception)  {
                    Log.e("ContentValues", "Exception", jsonexception);
                }
            }
            reader.close();
        } catch (Exception exception) {
            Log.e("ContentValues", "Exception parsing the file", exception);
        }

        long MemTotal = 0, MemFree = 0, Cached = 0;
        // If any of the three keys is missing, getLong throws JSONException and the method returns
        // 0.
        try {
            MemTotal = info.getLong("MemTotal:");
            MemFree = info.getLong("MemFree:");
            Cached = info.getLong("Cached:");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }

        // A zero MemFree or MemTotal returns 0, which also avoids dividing by zero.
        if (MemFree == 0 || MemTotal == 0)
            return 0;

        // Gives the share of memory that is free or cached. For example, MemTotal 4000000, MemFree
        // 1000000 and Cached 1000000 give 0.5.
        return ((MemFree + Cached) * 1.0f / MemTotal);
    }

    /**
     * Groups running services by package name, but each list holds at most one service: the first
     * listed one with a nonzero pid. Later services of the same package, and services with pid 0,
     * are not added.
     */
    public Hashtable<String, List<ActivityManager.RunningServiceInfo>> getRunningServicesByPackage(Context context) {
        Hashtable<String, List<ActivityManager.RunningServiceInfo>> map = new Hashtable<String, List<ActivityManager.RunningServiceInfo>>();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            String packageName = info.service.getPackageName();
            if (map.get(packageName) == null) {
                if (info.pid != 0) {
                    List<ActivityManager.RunningServiceInfo> list = new ArrayList<ActivityManager.RunningServiceInfo>();
                    list.add(info);
                    map.put(packageName, list);
                } else {
                    continue;
                }
            }
        }
        return map;
    }

    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses2(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        {
            int count = processes.size();
            for (int i = 0; i < processes.size(); ++i) {
            }
        }
        return processes;
    }

    /**
     * Returns an empty string when the package cannot be found, and the application label
     * otherwise.
     */
    public String getAppLabel(Context context, String packageName) {
        PackageManager m = context.getPackageManager();
        String s = "";
        try {
            ApplicationInfo app = m.getApplicationInfo(packageName, 0);
            if (app != null)
                s = (String) m.getApplicationLabel(app);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Returns null when the package is not found, so callers must handle a missing icon.
     */
    public Drawable getAppIcon(Context context, String packageName) {
        Drawable drawable = null;
        PackageManager pm = context.getPackageManager();
        try {
            drawable = pm.getApplicationIcon(packageName);
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        return drawable;
    }

    /**
     * Runs top once and parses its text output line by line. A line is used only if it splits on
     * spaces into at least ten fields and its first field parses as a nonzero pid. An IOException
     * ends parsing early and returns the apps collected so far.
     */
    public ArrayList<ProcessUsage> getTopCpuApps(Context context) {
        ArrayList<ProcessUsage> list = new ArrayList<ProcessUsage>();
        try {
            Process process = Runtime
                    .getRuntime()
                    .exec("top -n 1 -s cpu -d 1");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = "";

            while ((line = reader.readLine()) != null) {
                if (!line.equals("")) {
                    String lines[] = line.split(" +");
                    if (lines.length < 10)
                        continue;
                    int pid = 0;
                    try {
                        pid = Integer.valueOf(lines[0]);
                    } catch (Exception e) {
                    }
                    if (pid == 0)
                        continue;
                    // A line counts only if lines[8] contains an underscore and lines[9] contains
                    // a dot and resolves through PackageManager. This app's own package and apps
                    // flagged FLAG_SYSTEM are skipped.
                    if (lines[8].toLowerCase().contains("_")) {
                        String packageName = lines[9];
                        if (!packageName.contains("."))
                            continue;
                        ApplicationInfo applicationInfo = null;
                        try {
                            applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                        } catch (Exception e) {
                            continue;
                        }
                        if (applicationInfo != null) {
                            if (applicationInfo.packageName.equals(context.getPackageName()))
                                continue;
                            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
                                continue;

                            // The last character of lines[2] is stripped before parsing, so "12%"
                            // gives 12.
                            String percentage = lines[2];
                            percentage = percentage.substring(0, percentage.length() - 1);
                            int usageCpuPercent = Integer.valueOf(percentage);
                            list.add(new ProcessUsage(packageName, pid, usageCpuPercent));
                        }
                    }
                }
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Bounds readings to 32 to 50 inclusive, so 20 becomes 32 and 60 becomes 50.
     */
    private float clampTemperature(float value) {
        if (value < 32)
            return 32;
        else if (value > 50)
            return 50;
        return value;
    }
}
