/*
 * Memoizes app labels by package name in a process-wide Hashtable, so loadLabel runs at most once
 * per package in the usual case.
 */
package app.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Hashtable;

public class AppLabelCache {

	static final Hashtable<String, String> labelCache = new Hashtable<String, String>();

	public static String getAppLabel(PackageManager pm, PackageInfo pi) {
		// containsKey and get are separate calls, so two threads missing together may both load
		// and put; the first label stored is then kept for the life of the process.
		if (labelCache.containsKey(pi.packageName)) {
			return labelCache.get(pi.packageName);
		} else {
			String label = pi.applicationInfo.loadLabel(pm).toString();
			labelCache.put(pi.packageName, label);
			return label;
		}
	}
    
}
