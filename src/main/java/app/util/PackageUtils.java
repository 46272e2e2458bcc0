/*
 * Answers questions about installed apps and about APK files on disk: labels, icons, versions,
 * system or protected status, and settings intents. Most per-package lookups go through
 * AppManager2.getAppOrThrow and turn its NameNotFoundException into a fixed fallback: null, false
 * or true, depending on the method. The archive, install and label checks call PackageManager
 * directly instead. getKillableFlags combines isSystemPackage, isProtectedApp and the raw
 * ApplicationInfo flags. isProtectedApp reads the appType value captured once when the class
 * loads. Everything is static, and that appType value is the only shared state.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.master.booster.BoostApplication;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils {
	private static final String TAG = "PackageUtils";

	/**
	 * Same bit value (0x20000000) that getKillableFlags tests as a literal.
	 */
	public static final int FLAG_EXTERNAL = 1 << 29;

	private static final String[] whitelistPackages = {
		"com.google.android.gms"
	};

	/**
	 * Set once by the static block below, when the class is first used; isProtectedApp compares it
	 * against 2 for packages whose own type is -1.
	 */
	private static int appType;

	static {
		appType = AppType.getType();
	}

	/**
	 * Returns null instead of throwing when AppManager2 does not know the package.
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		PackageInfo info = null;
		try {
			info = AppManager2.getAppOrThrow(packageName).getPackageInfo();
		} catch (PackageManager.NameNotFoundException e) {
		}
		return info;
	}

	/**
	 * Plain holder filled by readArchiveInfo; icon stays null when the archive was read without an
	 * icon.
	 */
	public static class AppEntry {
		public String packageName;
		public String label;
		public Drawable icon;
		public int versionCode;
		public String versionName;
	}

	/**
	 * Parses an APK file that need not be installed, and returns null when PackageManager cannot
	 * read it, including when it throws.
	 */
	private static AppEntry readArchiveInfo(Context context, String packageArchiveName, boolean hasIcon) {
		AppEntry entry = null;

		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageArchiveInfo(packageArchiveName, 0);
		} catch (Exception e) {
		}

		if (packageInfo == null) {
			return entry;
		}
		final ApplicationInfo appInfo = packageInfo.applicationInfo;
		// The ApplicationInfo from getPackageArchiveInfo is pointed at the archive path so that
		// the label and icon below are loaded from the APK's own resources.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			appInfo.sourceDir = packageArchiveName;
			appInfo.publicSourceDir = packageArchiveName;
		}

		entry = new AppEntry();
		entry.packageName = packageInfo.packageName;
		entry.versionName = packageInfo.versionName;
		entry.versionCode = packageInfo.versionCode;
		CharSequence label = pm.getApplicationLabel(appInfo);
		// A missing label becomes an empty string, so callers can use entry.label without a null
		// check.
		if (label != null) {
			entry.label = label.toString();
		} else {
			entry.label = "";
		}

		if (hasIcon) {
			entry.icon = pm.getApplicationIcon(appInfo);
		}

		return entry;
	}

	public static AppEntry getArchiveInfo(Context context, String packageArchiveName) {
		return readArchiveInfo(context, packageArchiveName, true);
	}

	public static AppEntry getArchiveInfoNoIcon(Context context, String packageArchiveName) {
		return readArchiveInfo(context, packageArchiveName, false);
	}

	/**
	 * Same parse-and-point steps as readArchiveInfo, but returns only the icon, or null when the
	 * archive cannot be read.
	 */
	public static Drawable getArchiveIcon(Context context, String packageArchiveName) {
		PackageManager pm = context.getPackageManager();

		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageArchiveInfo(packageArchiveName, 0);
		} catch (Exception e) {
		}

		if (packageInfo == null) {
			return null;
		}
		final ApplicationInfo appInfo = packageInfo.applicationInfo;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			appInfo.sourceDir = packageArchiveName;
			appInfo.publicSourceDir = packageArchiveName;
		}

		return pm.getApplicationIcon(appInfo);
	}

	public static String getAppName(String packageName) {
		try {
			return AppManager2.getAppOrThrow(packageName).getLabel();
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	public static Drawable getAppIcon(String packageName) {
		try {
			return AppManager2.getAppOrThrow(packageName).getIcon();
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	/**
	 * Asks PackageManager directly; a NameNotFoundException leaves the result false.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();

		boolean ret = false;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				ret = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		return ret;
	}

	/**
	 * An unknown package counts as a system package, so getKillableFlags sends it down the system
	 * branch.
	 */
	public static boolean isSystemPackage(String packageName) {
		try {
			return AppManager2.getAppOrThrow(packageName).isSystemApp();
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
	}

	/**
	 * An unknown package is reported as protected.
	 */
	public static boolean isAppProtected(final Context context,
			String packageName) {
		try {
			return AppManager2.getAppOrThrow(packageName).isProtected();
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
	}

	/**
	 * Returns two flags and reads packageInfo.applicationInfo, so neither may be null. A
	 * non-system package gives {false, false}. For a system package, or one AppManager2 does not
	 * know, the checks run in this order: bit 0x00040000 gives {true, true}; else bit 0x20000000
	 * gives {false, true}; else FLAG_SYSTEM gives {false, true}; otherwise the result is
	 * {isProtectedApp(packageInfo), true}. Example: an unknown package whose flags are 0 reaches
	 * the last branch, so its first entry comes from isProtectedApp.
	 */
	public static boolean[] getKillableFlags(PackageInfo packageInfo) {
		int flags = packageInfo.applicationInfo.flags;
		boolean[] returnFlags = new boolean[2];
		if (!PackageUtils.isSystemPackage(packageInfo.packageName)) {
			returnFlags[0] = false;
			returnFlags[1] = false;
		} else {
			if ((flags & 0x00040000) != 0) {
				returnFlags[0] = true;
				returnFlags[1] = true;
			} else if ((flags & 0x20000000) != 0) {
				returnFlags[0] = false;
				returnFlags[1] = true;
			} else if (hasSystemBit(flags)) {
				returnFlags[0] = false;
				returnFlags[1] = true;
			} else {
				returnFlags[0] = isProtectedApp(packageInfo);
				returnFlags[1] = true;
			}
		}

		return returnFlags;
	}

	/**
	 * AppType.getType(packageInfo) decides the result. Types 0 and 2 give true. Type -1 gives true
	 * only when the class-level appType is 2. Any other value gives false, and so does a null
	 * PackageInfo.
	 */
	public static boolean isProtectedApp(final PackageInfo packageInfo) {
		if (packageInfo == null) {
			return false;
		}

		int type = AppType.getType(packageInfo);
		switch (type) {
		case 2:
		case 0:
			return true;

		case -1:
			return appType == 2;
		}

		return false;
	}

	/**
	 * Tests the same 0x00040000 bit that getKillableFlags checks first; an unknown package gives
	 * false.
	 */
	@TargetApi(8)
	public static boolean isLargeHeapApp(Context context, String packageName) {
		try {
			return (AppManager2.getAppOrThrow(packageName).getFlags() & 0x00040000) != 0;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void killAppProcess(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		killProcess(activityManager, packageName);
	}

	/**
	 * killBackgroundProcesses only affects background processes and needs the
	 * KILL_BACKGROUND_PROCESSES permission.
	 */
	public static void killProcess(ActivityManager activityManager,
			String packageName) {
		activityManager.killBackgroundProcesses(packageName);
	}

	/**
	 * Get an intent to launch AppDetails for specific Application (included in
	 * the package name).
	 *
	 * @param packageName
	 *            The package name of the app we are going to see details of
	 * @return An intent that will launch the AppDetails activity for the given
	 *         package
	 */
	public static Intent createAppDetailsIntent(final String packageName) {
		final Intent appDetailIntent;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// 2.3 (ApiLevel 9) +
			appDetailIntent = new Intent(
					"android.settings.APPLICATION_DETAILS_SETTINGS");
			// The package: URI selects which app the settings screen shows, e.g.
			// package:com.example.app.
			appDetailIntent.setData(Uri.fromParts("package", packageName, null));
		} else {
			// 2.2 and below
			appDetailIntent = new Intent(Intent.ACTION_VIEW);

			// Below API 9 the settings activity is targeted by explicit class name, and the extra
			// key carrying the package name depends on whether the release is exactly API 8.
			appDetailIntent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");

			// 2.2
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
				// Intent.putExtra("pkg", ...[just package name]) for app info
				appDetailIntent.putExtra("pkg", packageName);
			} else {
				// 2.1 and below
				// Intent.putExtra("com.android.settings.ApplicationPkgName"...)
				// for app info
				appDetailIntent.putExtra(
						"com.android.settings.ApplicationPkgName", packageName);
			}
		}

		return appDetailIntent;
	}

	/**
	 * Plain FLAG_SYSTEM test; unlike isSystemFlagSet, it is also true for updated system apps.
	 */
	private static boolean hasSystemBit(int flags) {
		return (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/**
	 * True only for a system app that has not been updated. FLAG_SYSTEM alone gives true,
	 * FLAG_SYSTEM plus FLAG_UPDATED_SYSTEM_APP gives false, and no FLAG_SYSTEM gives false.
	 */
	public static boolean isSystemFlagSet(int flags) {
		return (flags & ApplicationInfo.FLAG_SYSTEM) != 0
				&& (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
	}

	public static int getVersionCode(final Context context,
			final String packageName, final int defaultVersion) {

		// Goes through getPackageInfo, so an unknown package falls back to defaultVersion instead
		// of throwing.
		PackageInfo packageInfo = getPackageInfo(context, packageName);
		if (packageInfo != null) {
			return packageInfo.versionCode;
		}
		return defaultVersion;
	}

	public static boolean isIntentResolvable(Context context, Intent intent) {
		PackageManager packgeManager = context.getPackageManager();
		List<ResolveInfo> infos = packgeManager.queryIntentActivities(intent,
				0);

		// Resolvable means at least one activity matches the intent; a null or empty query result
		// gives false.
		if (infos == null || infos.size() <= 0) {
			return false;

		} else {
			return true;
		}
	}

	/**
	 * 判断应用是否从未更新过
	 * @param context
	 * @return
	 */
	public static boolean isNeverUpdated(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The app's own package counts as never updated when its first-install and last-update
		// timestamps are equal; an update changes lastUpdateTime.
		if (packageInfo.firstInstallTime == packageInfo.lastUpdateTime) {
			return true;
		}

		return false;
	}
	
	/**
	 * 根据包名获取应用名
	 * @param packgename
	 * @return
	 */
	public static String getAppLabelByPackage(String packgename) {
		ApplicationInfo info = null;
		PackageManager pm = null;
		try {
			pm = BoostApplication.getInstance().getPackageManager();
			info = pm.getApplicationInfo(packgename, 0);
		} catch (PackageManager.NameNotFoundException e) {

		}
		// Null when the package is not installed; otherwise the label from PackageManager.
		return info != null ? (String) pm.getApplicationLabel(info) : null;
	}
	
	/**
	 * 判断应用是否存在
	 * @param packageName
	 * @return
	 */
	public static boolean hasInstalledPackage(String packageName) {
		if (packageName == null || packageName.isEmpty())
			return false;
		final PackageManager packageManager = BoostApplication.getInstance().getPackageManager();
		// Scans the whole installed list and compares package names exactly. A null or empty name
		// returns false before any PackageManager call.
		final List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		if (packageInfos == null || packageInfos.isEmpty())
			return false;
		for (int i = 0; i < packageInfos.size(); i++) {
			if (packageName.equals(packageInfos.get(i).packageName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获取所有已安装程序label
	 * @param context
	 * @return
	 */
	public static String[] getAllAppLabels(Context context) {
		PackageManager packageManager = context.getApplicationContext().getPackageManager();
		// GET_UNINSTALLED_PACKAGES also returns packages that were removed but kept their data, so
		// labels can include apps no longer installed; labels[i] matches packageInfos.get(i).
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(
				PackageManager.GET_UNINSTALLED_PACKAGES);
		String[] labels = new String[packageInfos.size()];
		for (int i = 0, size = labels.length; i < size; i++) {
			labels[i] = packageInfos.get(i).applicationInfo.loadLabel(packageManager).toString();
		}
		return labels;
	}
	
	/**
	 * 获取用户应用程序
	 * 
	 * @return
	 */
	public static List<AppInfo> getUserAppList() {
		List<AppInfo> apps = new ArrayList<AppInfo>();
		PackageManager pm = BoostApplication.getInstance().getPackageManager();
		// Any exception stops the scan, and the apps collected so far are returned, so the list
		// can be partial rather than empty.
		try {
			List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
			Log.i(TAG, "packageInfos:" + packageInfos.size());
			for (int i = 0; i < packageInfos.size(); i++) {
				PackageInfo packageInfo = packageInfos.get(i);
				// Only packages without FLAG_SYSTEM are kept, so updated system apps, which still
				// carry that flag, are excluded as well.
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					AppInfo appInfo = new AppInfo();
					appInfo.packageName = packageInfo.packageName;
					ApplicationInfo applicationInfo = pm.getApplicationInfo(
							appInfo.packageName, 0);
					appInfo.appInfo = applicationInfo;
					appInfo.appIcon = applicationInfo.loadIcon(pm);
					// A null label becomes an empty app name.
					appInfo.appName = applicationInfo.loadLabel(pm) == null ? ""
							: applicationInfo.loadLabel(pm).toString();
					apps.add(appInfo);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "===============获取应用包信息失败");
		}
		return apps;
	}
	
}
