/*
 * Mutable holder for one installed app's details, from label, ApplicationInfo and icon to process
 * ids, memory, install time and APK size, all set through public fields with no checks.
 */
package app.util;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

public class AppInfo {
	public String appName;
	public ApplicationInfo appInfo;
	public String packageName;
	public Drawable appIcon;
	public int pid;
	public int uid;
	public int memory;
	public long firstInstallTime;
	public long apkSize;

	@Override
	public String toString() {
		// Concatenates every field, so a null field prints as the text null, and appInfo and
		// appIcon print through their own toString.
		return "AppInfo{" +
				"appname='" + appName + '\'' +
				", appinfo=" + appInfo +
				", packagename='" + packageName + '\'' +
				", appIcon=" + appIcon +
				", pid=" + pid +
				", uid=" + uid +
				", mem=" + memory +
				", firstInstallTime=" + firstInstallTime +
				", apkSize=" + apkSize +
				'}';
	}
}
