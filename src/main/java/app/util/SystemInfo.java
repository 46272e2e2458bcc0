/*
 * Gathers device facts: RAM from /proc/meminfo and ActivityManager, external storage sizes from
 * StatFs, root hints from su binaries, CPU frequencies and details from /sys and /proc/cpuinfo,
 * and sensor and multitouch support. One lazily created instance keeps the Context from the first
 * getInstance call; later calls return that instance and ignore their argument. The methods are
 * independent and need no call order. Most swallow errors and return a fallback such as 0, "N/A"
 * or null, while getStorageStats, getAvailableMemory and the sensor checks have no error handling.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemInfo {

	private static final String TAG = "acm";
	/**
	 * Set from the first getInstance call only; hasMultiTouch takes its own Context instead.
	 */
	private Context context;
	private static SystemInfo instance;

	private SystemInfo(Context context) {
		this.context = context;
	}

	public static SystemInfo getInstance(Context context) {
		if (instance == null) {
			instance = new SystemInfo(context);
		}
		return instance;
	}

	/**
	 * 获取总内存
	 * 
	 * @return
	 */
	public long getTotalMemory() {
		long memory = 0;
		String str1 = "/proc/meminfo";// 系统内存信息文件
		String str2;
		String[] arrayOfString;

		try {
			FileReader localFileReader = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(
					localFileReader, 8192);
			StringBuffer str = new StringBuffer();
			str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

			arrayOfString = str2.split("\\s+");
			for (String num : arrayOfString) {
				if (RuntimeFlags.enabled)
					Log.i("memoryInfo:", num + "\t");
			}
			// The first line looks like "MemTotal: 2048000 kB", so splitting on whitespace leaves
			// the kB count at index 1. A read or parse failure leaves memory at 0.
			memory = Integer.valueOf(arrayOfString[1]).intValue();
			localBufferedReader.close();
		} catch (Exception e) {
		}
		if (RuntimeFlags.enabled)
			Log.d(TAG, "total:" + memory);
		// Converts kB to bytes, e.g. 2048000 kB becomes 2097152000 bytes.
		return memory * 1024;
	}

	/**
	 * 获取可用内存
	 * 
	 * @return
	 */
	public long getAvailableMemory() {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		if (RuntimeFlags.enabled)
			Log.d(TAG, "available:" + memoryInfo.availMem);
		return memoryInfo.availMem;
	}

	/**
	 * 获取内存使用率
	 * 
	 * @return
	 */
	public float getMemoryUsage() {
		// Fraction of RAM in use: with 4000000000 bytes total and 1000000000 available, the result
		// is (4000000000 - 1000000000) / 4000000000 = 0.75.
		float f = (float) (getTotalMemory() - getAvailableMemory())
				/ getTotalMemory();
		if (RuntimeFlags.enabled)
			Log.d(TAG, "usage:" + f);
		return f;
	}

	/**
	 * 获取设备外部存储信息
	 * 
	 * @return
	 */
	public long[] getStorageStats() {
		// Result layout: [0] total, [1] free and [2] used, all in bytes, for the primary external
		// storage.
		long[] stat = new long[3];
		File path = Environment.getExternalStorageDirectory();
		StatFs stat1 = new StatFs(path.getPath());
		long blockSize = stat1.getBlockSize();
		long totalBlocks = stat1.getBlockCount();
		long availBlocks = stat1.getAvailableBlocks();
		long total = totalBlocks * blockSize;
		// Free counts only blocks available to the app. Example: 4096-byte blocks with 1000000
		// total and 250000 available give 4096000000 total, 1024000000 free and 3072000000 used.
		long free = availBlocks * blockSize;
		long used = total - free;

		DecimalFormat format = new DecimalFormat();
		format.setGroupingSize(3);
		stat[0] = total;
		stat[1] = free;
		stat[2] = used;
		return stat;
	}

	/**
	 * 测试设备是否已经ROOT
	 * 
	 * @return
	 */
	public boolean isRooted() {
		boolean result = false;
		try {
			// Only these two su locations are checked, and any exception leaves the result false.
			if (new File("/system/bin/su").exists()
					|| new File("/system/xbin/su").exists()) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 取得最大频率CPU
	 * 
	 * @return
	 */
	public String getMaxCpuFreq() {
		String result = "";
		ProcessBuilder cmd;
		try {
			String[] args = { "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] buffer = new byte[1024];

			// new String(buffer) converts the whole buffer, including unused zero bytes; the trim
			// calls below strip them, because trim removes characters up to the space code.
			while (in.read(buffer) != -1) {
				String info = new String(buffer);
				result = result + info;
			}
			in.close();
			// 如果是纯数字，为频率。转换为HZ
			if (TextUtils.isDigitsOnly(result.trim())) {
				// The sysfs value is in kHz. Above 1000 it is shown in MHz by integer division,
				// e.g. 1958400 becomes "1958MHZ"; otherwise it stays in kHz. Non-numeric text is
				// returned as read.
				int freq = Integer.parseInt(result.trim());
				if (freq > 1000) {
					result = (freq / 1000) + "MHZ";
				} else {
					result = freq + "KHZ";
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			result = "N/A";
		}

		return result;
	}

	/**
	 * 取得最小频率
	 * 
	 * @return
	 */
	public String getMinCpuFreq() {
		String result = "";
		ProcessBuilder cmd;
		try {
			String[] args = { "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq" };
			cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] buffer = new byte[24];

			while (in.read(buffer) != -1) {
				String info = new String(buffer);
				result = result + info;
			}
			in.close();

		} catch (Exception ex) {
			ex.printStackTrace();
			result = "N/A";
		}

		// The trimmed text is returned without conversion plus an "Hz" suffix, so a failure gives
		// "N/AHz".
		return result.trim() + "Hz";
	}

	/**
	 * 取得当前频率
	 * 
	 * @return
	 */
	public String getCurrentCpuFreq() {
		// Reads the file directly rather than through cat; on failure the bare "N/A" is returned,
		// with no suffix.
		String result = "N/A";
		try {
			FileReader fr = new FileReader(
					"/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			result = text.trim() + "Hz";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 取得CPU信息
	 * 
	 * @return
	 */
	public Map<String, String> getCpuInfo() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);
			StringBuffer text = new StringBuffer();
			// The first line supplies cpu_name. The loop reads only the lines after it, so a
			// Hardware or CPU architecture entry on the first line is never matched.
			String first = br.readLine();
			String temp;
			while ((temp = br.readLine()) != null) {
				if (temp.startsWith("Hardware")) {
					// split(":\\s+", 2) cuts at the first colon followed by whitespace, e.g.
					// "Hardware : XYZ" gives ["Hardware ", "XYZ"]. A line without such a separator
					// makes strings[1] throw, and the whole method then returns null.
					String[] strings = temp.split(":\\s+", 2);
					map.put("cpu_hardware", strings[1]);
					if (RuntimeFlags.enabled)
						Log.d(TAG, "hardware:" + strings[1]);
				}
				if (temp.startsWith("CPU architecture")) {
					String[] strings = temp.split(":\\s+", 2);
					// The CPU architecture value is stored under the key "cpu_cores".
					map.put("cpu_cores", strings[1]);
					if (RuntimeFlags.enabled)
						Log.d(TAG, "cpu_cores:" + strings[1]);
				}
				text.append(temp + "\n");
			}
			if (RuntimeFlags.enabled)
				Log.d(TAG, "cpuInfo:" + text.toString());

			String[] strings = first.split(":\\s+", 2);
			for (int i = 0; i < strings.length; i++)
				map.put("cpu_name", strings[1]);
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean hasMultiTouch(Context context) {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}

	/**
	 * 传感器使用
	 * 
	 * @param sensorType
	 * @return
	 */
	public boolean hasSensor(int sensorType) {
		SensorManager sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensors = sensorManager.getSensorList(sensorType);
		// True when the SensorManager lists at least one sensor of the given type constant.
		if (sensors == null || sensors.size() == 0) {
			return false;
		}
		return true;
	}
}
