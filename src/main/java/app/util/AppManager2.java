/*
 * Keeps a process-wide registry of AppEntry objects built from PackageManager queries, split into
 * every known package and the subset installed on storage, plus a per-package label and icon cache
 * that outlives individual entries. The singleton loads both maps lazily on first use, then keeps
 * them current from package and external-storage broadcasts and notifies registered
 * AppChangeListeners after each change. The two maps share the same AppEntry instances and are
 * read and written under lock, while ensureLoaded synchronizes on the manager itself. AppEntry
 * calls back into this class for package lookups, enabled settings, labels and icons.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.master.booster.BoostApplication;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Manage the application component modification(add/remove, etc)
 *
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public final class AppManager2
{

	/**
	 * One cache slot per package name, created through createCacheEntry and kept when the package
	 * is removed. iconValid is cleared on removal or change, so loadIcon reloads the icon for
	 * installed packages even while the old drawable is still reachable.
	 */
	static final class CacheEntry
	{
		public String label;

		public boolean iconValid;

		public WeakReference<Drawable> iconRef;

		private CacheEntry()
		{
		}
	}


	public static final int EVENT_REFRESH = 0;
	public static final int EVENT_ADDED = 1;
	public static final int EVENT_REMOVED = 2;
	public static final int EVENT_CHANGED = 3;
	public static final int EVENT_UPDATED = 4;

	private static final String TAG = "AppManager";
	private static final boolean DEBUG = false;

	private static AppManager2 instance;

	private Context context;
	private PackageManager packageManager;
	/**
	 * Guards allApps and installedApps; callers copy values out under this lock before doing
	 * slower work.
	 */
	private Object lock = new Object();

	/**
	 * The locale string at load time, which refreshLabels compares against to detect a language
	 * change.
	 */
	private String lastLocale;

	private final HashMap<String, AppEntry> allApps;
	private final HashMap<String, AppEntry> installedApps;

	/**
	 * Keyed by package name; entries are created lazily by setLabel and loadIcon through
	 * updateCacheEntry.
	 */
	private HashMap<String, CacheEntry> cache;

	/**
	 * Lazily creates the single instance; the constructor reads the package manager from
	 * BoostApplication, so that instance must already exist.
	 */
	public static synchronized AppManager2 getInstance()
	{
		if (instance == null)
		{
			instance = new AppManager2();
		}
		return instance;
	}

	private AppManager2()
	{
		context = BoostApplication.getInstance();
		packageManager = context.getPackageManager();
		allApps = new HashMap<>();
		installedApps = new HashMap<>();
		cache = new HashMap<String, AppManager2.CacheEntry>();

		// Listen for external applications state changes
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
		filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
		// One receiver serves both filters. The package actions need the package data scheme to
		// match because their intent data is a package URI.
		context.registerReceiver(packageReceiver, filter);

		// Listen for package added, removed, or changed
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");
		context.registerReceiver(packageReceiver, filter);
	}

	private synchronized void ensureLoaded()
	{
		// An empty map means the maps are not loaded yet, so a device query that returns no
		// packages is retried on each call.
		if (allApps.size() == 0)
		{
			lastLocale = LanguageHelper.getSavedLocale(context).toString();
			rebuildPackageMaps();
		}
	}

	/*
	    *  Listeners
	    */

	public interface AppChangeListener
	{
		/**
		 * Notify application list changed.
		 * @param event EVENT_*
		 * @param pkgName the added/removed/changed packageName
		 */
		void onChanged(int event, String pkgName);
	}

	private ArrayList<AppChangeListener> listeners = new ArrayList<AppChangeListener>();

	public void addListener(AppChangeListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}

	public void removeListener(AppChangeListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}

	public void notifyListeners(int event, String pkgName)
	{
		ArrayList<AppChangeListener> tmpListeners;
		synchronized (listeners)
		{
			// Copying the list lets a listener add or remove listeners during its callback without
			// a ConcurrentModificationException, and the callbacks run without holding the
			// listener lock.
			tmpListeners = new ArrayList<AppChangeListener>(listeners);
		}
		for (AppChangeListener listener : tmpListeners)
		{
			listener.onChanged(event, pkgName);
        }
    }

	/*
	    *  Cache operations
	    */

	private CacheEntry createCacheEntry(String pkgName)
	{
		CacheEntry cacheEntry = new CacheEntry();
		cache.put(pkgName, cacheEntry);
		return cacheEntry;
	}

	private CacheEntry findCacheEntry(String pkgName)
	{
		if (pkgName == null)
		{
			return null;
		}
		return cache.get(pkgName);
	}

	private static CacheEntry updateCacheEntry(CacheEntry cacheEntry, String pkgName, String label,
											   Drawable icon)
	{
		if (cacheEntry == null)
		{
			// create a new cache entry if cache entry not found
			cacheEntry = AppManager2.getInstance().createCacheEntry(pkgName);
		}
		// A null label or icon leaves the existing value alone, so setLabel and loadIcon each
		// update only their own half of the entry.
		if (label != null)
		{
			cacheEntry.label = label;
        }
        if (icon != null)
        {
            cacheEntry.iconRef = new WeakReference<Drawable>(icon);
            cacheEntry.iconValid = true;
        }
        return cacheEntry;
	}

	PackageInfo getPackageInfo(String pkgName)
	{
		try
		{
			// Tries the normal lookup first, then again with GET_UNINSTALLED_PACKAGES so packages
			// removed but kept with their data are still found, and returns null when both fail.
			// GET_SIGNATURES lets AppEntry.getSignatures read the signatures from the result.
			return packageManager.getPackageInfo(pkgName, PackageManager.GET_DISABLED_COMPONENTS |
                                                          PackageManager.GET_SIGNATURES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
			try
			{
				return packageManager.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES |
                                                              PackageManager.GET_DISABLED_COMPONENTS |
                                                              PackageManager.GET_SIGNATURES);
			}
			catch (PackageManager.NameNotFoundException ignored)
			{
				return null;
			}
        }
    }

	private void rebuildPackageMaps()
	{
		// The first query includes uninstalled packages and fills allApps. The second query,
		// without that flag, picks the installed subset and reuses the same AppEntry objects. Both
		// maps are built locally and copied in under lock, so readers never see a half-built map.
		List<PackageInfo> pis = getInstalledPackagesSafe(packageManager,
			PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_UNINSTALLED_PACKAGES);

		final HashMap<String, AppEntry> allApps = new HashMap<String, AppEntry>();

		// Create app list for all apps
		AppEntry appEntry;
		for (PackageInfo pi : pis)
		{
			appEntry = new AppEntry(pi);
			allApps.put(appEntry.packageName, appEntry);
		}

		// Build the list of apps which are installed on storage.
		pis = getInstalledPackagesSafe(packageManager, PackageManager.GET_DISABLED_COMPONENTS);

		final HashMap<String, AppEntry> installedApps = new HashMap<>();

		for (PackageInfo pi : pis)
		{
			appEntry = allApps.get(pi.packageName);
			if (appEntry != null)
			{
				installedApps.put(pi.packageName, appEntry);
			}
		}

		synchronized (lock)
		{
			this.allApps.clear();
			this.allApps.putAll(allApps);

			this.installedApps.clear();
			this.installedApps.putAll(installedApps);
		}
	}

	private void reloadInstalled()
	{
		// Rebuilds only the installed subset from a fresh query and reuses existing entries;
		// packages absent from allApps are not added.
		List<PackageInfo> pis = packageManager.getInstalledPackages(PackageManager.GET_DISABLED_COMPONENTS);
		synchronized (lock)
		{
			installedApps.clear();
			AppEntry appEntry;
			for (PackageInfo pi : pis)
			{
				appEntry = allApps.get(pi.packageName);
				if (appEntry != null)
				{
					installedApps.put(pi.packageName, appEntry);
				}
			}
		}
		notifyListeners(EVENT_REFRESH, null);
	}

	public static ArrayList<AppEntry> getInstalledApps()
	{
		return AppManager2.getInstance().getInstalled(true);
	}

	public static ArrayList<AppEntry> getAllApps()
	{
		return AppManager2.getInstance().getAll(true);
	}

	public static ArrayList<AppEntry> getNonSystemApps()
	{
		// Works from the full list, which includes disabled packages and uninstalled packages that
		// kept their data.
		ArrayList<AppEntry> all = AppManager2.getInstance().getAll(true);
		ArrayList<AppEntry> list = new ArrayList<>();
		for (AppEntry app : all)
		{
			if (!app.isSystem)
			{
				list.add(app);
			}
		}
		return list;
	}

	/**
	 * Get the application list which are installed on the storage.
	 *
	 * @param includeDisabled true to return both enabled and disabled applications
	 */
	public ArrayList<AppEntry> getInstalled(boolean includeDisabled)
	{
		ensureLoaded();
		ArrayList<AppEntry> list;
		synchronized (lock)
		{
			list = new ArrayList<>(installedApps.values());
		}
		// Filtering happens on the copy, outside the lock. isEnabled may reload package info for
		// each entry, and entries in STATE_UNKNOWN are dropped as well.
		if (!includeDisabled)
		{
			Iterator<AppEntry> i = list.iterator();
			while (i.hasNext())
			{
				AppEntry entry = i.next();
				if (!entry.isEnabled())
				{
					i.remove();
				}
			}
		}
		return list;
	}

	/**
	 * Get the whole application list.
	 *
	 * @param includeDisabled true to return both enabled and disabled applications
	 */
	public ArrayList<AppEntry> getAll(boolean includeDisabled)
	{
		ensureLoaded();
		ArrayList<AppEntry> list;
		synchronized (lock)
		{
			list = new ArrayList<>(allApps.values());
		}
		if (!includeDisabled)
		{
			Iterator<AppEntry> i = list.iterator();
			while (i.hasNext())
			{
				AppEntry entry = i.next();
				if (!entry.isEnabled())
				{
					i.remove();
				}
			}
		}
		return list;
	}

	public static int getEnabledSetting(String pkgName)
	{
		try
		{
			// PackageManager throws IllegalArgumentException for an unknown package. Any exception
			// is reported as disabled, which AppEntry maps to STATE_UNKNOWN.
			return BoostApplication.getInstance().getPackageManager().getApplicationEnabledSetting(pkgName);
		}
		catch (Exception e)
		{
			return PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		}
	}

	/**
	 * Check if an application is enabled.
	 */
	public boolean isEnabled(String pkgName)
	{
		AppEntry entry = getApp(pkgName);
		if (entry != null)
		{
			return entry.isEnabled();
		}
		return false;
	}

	/**
	 * Get the application entry by the package name
	 */
	public AppEntry getApp(String pkgName)
	{
		if (pkgName == null)
		{
			return null;
		}
		ensureLoaded();
		synchronized (lock)
		{
			return allApps.get(pkgName);
		}
	}

	public AppEntry getInstalledApp(String pkgName)
	{
		if (pkgName == null)
		{
			return null;
		}
		ensureLoaded();
		synchronized (lock)
		{
			return installedApps.get(pkgName);
		}
	}

	public static AppEntry getAppOrThrow(String pkgName) throws PackageManager.NameNotFoundException
	{
		AppEntry appEntry = getInstance().getApp(pkgName);
		if (appEntry == null)
		{
			throw new PackageManager.NameNotFoundException(pkgName + " not found!");
		}
		return appEntry;
	}

	public static AppEntry getAppOrStub(String pkgName)
	{
		return findApp(pkgName, false);
	}

	/**
	 * Get the application entry, or a stub entry for an unknown package.
	 *
	 * @param installedOnly true to look up only applications installed on the storage
	 */
	public static AppEntry findApp(String pkgName, boolean installedOnly)
	{
		AppEntry appEntry;
		if (installedOnly)
		{
			appEntry = getInstance().getInstalledApp(pkgName);
		}
		else
		{
			appEntry = getInstance().getApp(pkgName);
		}
		// A stub built here is not stored in either map, so each miss creates a new one. For
		// example, findApp with installedOnly true for a package present only in allApps returns a
		// stub, even though getApp would find the entry.
		return appEntry == null ? new AppEntry(pkgName) : appEntry;
	}

	public static AppEntry getInstalledAppOrThrow(String pkgName) throws PackageManager.NameNotFoundException
	{
		AppEntry appEntry = getInstance().getInstalledApp(pkgName);
		if (appEntry == null)
		{
			throw new PackageManager.NameNotFoundException(pkgName + " not found!");
		}
		return appEntry;
	}

	static String resolveLabel(AppEntry appEntry)
	{
		String label = null;
		String pkgName = appEntry.packageName;
		CacheEntry cacheEntry = getInstance().findCacheEntry(pkgName);
		if (cacheEntry != null)
		{
			label = cacheEntry.label;
		}
		// Falls back to the package name when no label has been cached.
		return label != null ? label : pkgName;
	}

	public static void setLabel(String pkgName, String label)
	{
		updateCacheEntry(getInstance().findCacheEntry(pkgName), pkgName, label, null);
	}

	public static Drawable loadIcon(AppEntry appEntry)
	{
		Drawable icon = null;
		String pkgName = appEntry.packageName;
		CacheEntry cacheEntry = getInstance().findCacheEntry(pkgName);
		if (cacheEntry != null && cacheEntry.iconRef != null)
		{
			icon = cacheEntry.iconRef.get();
		}
		// Reload unless a valid cached icon is available
		if (icon == null || !(cacheEntry.iconValid || !appEntry.isInstalled()))
        {
            PackageInfo pi = appEntry.getPackageInfo();
            if (pi != null)
            {
                try
                {
                    // Any failure while loading leaves icon as it was.
                    icon = pi.applicationInfo.loadIcon(BoostApplication.getInstance().getPackageManager());
                }
                catch (Throwable ignored)
                {
                }
                if (icon != null)
                {
                    updateCacheEntry(cacheEntry, pkgName, null, icon);
                }
            }
        }
		// Never returns null: a missing icon becomes the platform default app icon, which is not
		// cached.
		if (icon == null)
		{
			return BoostApplication.getInstance().getResources().getDrawable(android.R.drawable.sym_def_app_icon);
		}
		return icon;
	}

	/*
	    * App changed listeners
	    */

	public void refreshLabels()
	{
		String locale = LanguageHelper.getSavedLocale(context).toString();

		// Labels are cleared only when the saved locale differs from the one seen at load time or
		// at the last refresh.
		if (locale.equals(lastLocale))
		{
			return;
		}

		lastLocale = locale;
		synchronized (lock)
		{
			for (AppEntry appEntry : allApps.values())
			{
				// Only the AppEntry labels are cleared; labels in the shared cache stay until
				// getLabel overwrites them.
				appEntry.clearLabel();
			}
		}
		notifyListeners(EVENT_REFRESH, null);
	}

	public void onPackageAdded(String pkgName)
	{
		ensureLoaded();
		PackageInfo pi = getPackageInfo(pkgName);
		if (pi == null)
		{
			return;
		}
		synchronized (lock)
		{
			AppEntry appEntry = new AppEntry(pi);
			allApps.put(appEntry.packageName, appEntry);
			// Only entries with a positive first install time are added to the installed subset.
			if (appEntry.getFirstInstallTime() > 0)
			{
				installedApps.put(appEntry.packageName, appEntry);
			}
		}
		notifyListeners(EVENT_ADDED, pkgName);
	}

	public void onPackageRemoved(String pkgName)
	{
		ensureLoaded();
		synchronized (lock)
		{
			allApps.remove(pkgName);
			installedApps.remove(pkgName);
			// The cache entry itself is kept so its label survives; only the icon is marked stale.
			clearCacheFlag(pkgName);
        }
        notifyListeners(EVENT_REMOVED, pkgName);
    }

	private void clearCacheFlag(String pkgName)
	{
		if (pkgName == null)
		{
			return;
		}
		CacheEntry cacheEntry = cache.get(pkgName);
		if (cacheEntry != null)
		{
			cacheEntry.iconValid = false;
		}
	}

	public void onPackageChanged(String pkgName)
	{
		ensureLoaded();
		boolean isSystem = false;
		synchronized (lock)
		{
			allApps.remove(pkgName);
			installedApps.remove(pkgName);
			clearCacheFlag(pkgName);

			// If the package can no longer be found, it stays removed from both maps and no
			// listener is notified.
			PackageInfo pi = getPackageInfo(pkgName);
			if (pi == null)
			{
				return;
			}
			AppEntry appEntry = new AppEntry(pi);
			isSystem = appEntry.isSystem;
			allApps.put(appEntry.packageName, appEntry);
			if (appEntry.getFirstInstallTime() > 0)
			{
				installedApps.put(appEntry.packageName, appEntry);
			}
		}
		notifyListeners(EVENT_CHANGED, pkgName);
		// System apps get an extra EVENT_UPDATED after EVENT_CHANGED.
		if (isSystem)
		{
			notifyListeners(EVENT_UPDATED, pkgName);
		}
	}

	private static List<PackageInfo> getInstalledPackagesSafe(PackageManager pm, int flags)
	{
		List<PackageInfo> pis = null;
		try
		{
			pis = pm.getInstalledPackages(flags);
		}
		catch (Throwable ignored) { }
		// Any failure is treated as an empty list, which also makes ensureLoaded retry later.
		return pis != null ? pis : Collections.<PackageInfo>emptyList();
	}

	private void onExternalAppsChanged(Context context, Intent intent)
	{
		final String[] pkglist = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
		if (pkglist == null || pkglist.length == 0)
		{
			// Ignore null package list
			return;
		}
		ensureLoaded();
		// True for the available action and false for unavailable. Each listed known package is
		// reset so its APK path and sizes reload, and it is then added to or removed from
		// installedApps. Unknown package names are skipped.
		boolean availableOrUnavailable = Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(intent.getAction());
		synchronized (lock)
		{
			AppEntry appEntry;
			for (String pkgName : pkglist)
			{
				appEntry = this.getApp(pkgName);
				if (appEntry != null)
				{
					appEntry.reset();
					if (availableOrUnavailable)
					{
						installedApps.put(pkgName, appEntry);
					}
					else
					{
						installedApps.remove(pkgName);
					}
				}
			}
		}
		// A single changed package is named in the event; a batch is reported with a null name.
		notifyListeners(EVENT_REFRESH, pkglist.length == 1 ? pkglist[0] : null);
    }

    private BroadcastReceiver packageReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)
                || Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action))
            {
                onExternalAppsChanged(context, intent);
            }
            else if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action))
            {
                reloadInstalled();
            }
            else
            {
                // Package broadcasts carry a package URI, whose scheme-specific part is the
                // package name.
                String pkgName = URI.create(intent.getDataString()).getSchemeSpecificPart();
                boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

                // Added and removed broadcasts that belong to an update are skipped; the REPLACED
                // broadcast for the same update goes to onPackageChanged.
                if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !isReplacing)
                {
                    onPackageAdded(pkgName);
                }
                else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !isReplacing)
                {
                    onPackageRemoved(pkgName);
                }
                else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
                         || Intent.ACTION_PACKAGE_REPLACED.equals(action))
                {
                    onPackageChanged(pkgName);
                }
            }
        }

    };
}
