/*
 * Wraps one package's PackageInfo and lazily derives flags, enabled state, uid, system status, APK
 * path, icon, label, sizes, install times and a signature hash from it. The PackageInfo and icon
 * are held only through weak references, so getPackageInfo re-queries AppManager2 when they have
 * been collected, and applyPackageInfo refreshes the derived fields. Entries built from a package
 * name alone are stubs with installed set to false; their getters return 0, null or values from
 * AppManager2's shared label and icon cache instead of querying the package. reset clears the
 * cached state so the next getter reloads it through ensureLoaded.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.master.booster.BoostApplication;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * An entry for an application component
 *
 */
public class AppEntry
{

	/**
	 * STATE_UNKNOWN is what applyPackageInfo stores for any enabled setting other than default or
	 * enabled; STATE_DISABLED is only the initial and reset value.
	 */
	public static final int STATE_UNKNOWN = -1;
	public static final int STATE_DISABLED = 0;
	public static final int STATE_ENABLED = 1;

	public String packageName;
	/**
	 * Stays -1 until applyPackageInfo copies the uid from ApplicationInfo.
	 */
	public int uid = -1;
	public boolean isSystem;
	private File apkFile;
	/** Declared flags in the AndroidManifest.xml */
	private int flags = 0;
	/**
	 * Weak so the system may reclaim the PackageInfo; a null field (never loaded, or after reset)
	 * triggers ensureLoaded, while a cleared reference triggers a re-query in getPackageInfo.
	 */
	private WeakReference<PackageInfo> packageInfoRef;
	private WeakReference<Drawable> iconRef;
	private String label;
	private int enabledState = STATE_DISABLED;
	/**
	 * -1 means not yet measured; a nonnegative value is kept until reset.
	 */
	private long cachedCodeSize = -1;
	private long cachedDataSize = -1;
	private long firstInstallTime = -1;
	private long lastUpdateTime = -1;
	/**
	 * 0 means not computed, so a hash that comes out as 0 is recomputed on each call.
	 */
	private long signatureHash = 0;
	private boolean installed = true;

	/**
	 * Constructor for an installed package.
	 */
	AppEntry(PackageInfo info)
	{
		packageName = info.packageName;
		applyPackageInfo(info);
	}

	/**
	 * Constructor for an uninstalled package.
	 */
	AppEntry(String packageName)
	{
		this.packageName = packageName;
		installed = false;
	}

	/**
	 * Reloads only when packageInfoRef is null, which happens after reset; a cleared weak
	 * reference is left for getPackageInfo to handle.
	 */
	private synchronized void ensureLoaded()
	{
		// Lazy load
		if (installed && packageInfoRef == null)
		{
			getPackageInfo();
        }
    }

	private void applyPackageInfo(PackageInfo info)
	{
		synchronized (this)
		{
			packageInfoRef = new WeakReference<>(info);
			// A PackageInfo without ApplicationInfo only updates the reference and leaves flags,
			// uid and enabled state as they were.
			if (info.applicationInfo == null)
			{
				// same as uninstalled
				return;
			}

			/** Declared flags in the AndroidManifest.xml */
			this.flags = info.applicationInfo.flags;
			// Enabled
			int enabledSetting = AppManager2.getEnabledSetting(this.packageName);
			// Default counts as enabled because the package keeps its manifest state. For example,
			// a disabled setting becomes STATE_UNKNOWN, so isEnabled returns false.
			if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
				|| enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
			{
				enabledState = AppEntry.STATE_ENABLED;
			}
			else
			{
				enabledState = AppEntry.STATE_UNKNOWN;
			}

			uid = info.applicationInfo.uid;
			// An updated system app carries FLAG_UPDATED_SYSTEM_APP, so it is treated as a system
			// app too.
			isSystem = ((flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) ||
                       ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
			String sourceDir = info.applicationInfo.sourceDir;

			apkFile = sourceDir != null ? new File(sourceDir) : null;
			// The install time is filled only once. Values of 0 or below are normalized to -1 so
			// getFirstInstallTime treats them as not loaded and reads them from the PackageInfo
			// just stored.
			if (firstInstallTime <= 0)
			{
				firstInstallTime = -1;
				getFirstInstallTime();
			}
		}
	}

	public boolean isInstalled()
	{
		return installed;
	}

	public boolean isSystemApp()
	{
		return isSystem;

	}

	public boolean isProtected()
	{
		// Goes through getPackageInfo, so a stub entry passes null to PackageUtils.isProtectedApp.
		return PackageUtils.isProtectedApp(getPackageInfo());
	}

	public int getFlags()
	{
		ensureLoaded();
		return flags;
	}

	public String getApkPath()
	{
		ensureLoaded();
		return apkFile != null ? apkFile.getAbsolutePath() : null;
	}

	public boolean isEnabled()
	{
		ensureLoaded();
		return enabledState == AppEntry.STATE_ENABLED;
	}

	public PackageInfo getPackageInfo()
	{
		if (!installed)
		{
			return null;
		}
		PackageInfo pi = null;
		// Reuses the held PackageInfo while the weak reference is still live; otherwise it queries
		// again and reapplies the result so the derived fields match the fresh data.
		if (packageInfoRef != null)
		{
			pi = packageInfoRef.get();
			if (pi != null)
			{
				return pi;
			}
		}
		pi = AppManager2.getInstance().getPackageInfo(packageName);
		if (pi == null)
		{
			return null;
		}
		applyPackageInfo(pi);
		return pi;
	}

	public long getSignatureHash()
	{
		if (signatureHash != 0)
		{
			return signatureHash;
		}
		if (signatureHash == 0)
		{
			// getSignatures may re-query the package when the held PackageInfo has no signatures.
			Signature[] signatures = getSignatures();
			if (signatures != null && signatures.length > 0)
			{
				signatureHash = SignatureUtils.getSignatureHash(signatures);
			}
		}
		return signatureHash;
	}

	public Signature[] getSignatures()
	{
		PackageInfo info = getPackageInfo();
		if (info == null)
		{
			return null;
		}
		// signatures may be null
		if (info.signatures == null)
		{
			// query the package again
			info = AppManager2.getInstance().getPackageInfo(packageName);
			if (info == null)
			{
				return null;
			}
			// Replaces only the reference; applyPackageInfo is not rerun, so the derived fields
			// still come from the earlier PackageInfo.
			packageInfoRef = new WeakReference<>(info);
		}
		return info.signatures;
	}

	private Drawable loadIcon()
	{
		// AppManager2.loadIcon substitutes the platform default icon when the package icon cannot
		// be loaded, and that result is cached here as well.
		Drawable icon = AppManager2.loadIcon(this);
		if (icon != null)
		{
			iconRef = new WeakReference<Drawable>(icon);
		}
		return icon;
	}

	public Drawable getIcon()
	{
		// Uninstalled apps resolve the icon without caching it here
		if (!installed)
		{
			return AppManager2.loadIcon(this);
		}

		ensureLoaded();
		Drawable icon = null;
		if (iconRef != null)
		{
			icon = iconRef.get();
			if (icon != null)
			{
				return icon;
			}
		}
		// An installed entry whose APK file is gone returns null rather than a default icon.
		if (apkFile == null || !apkFile.exists())
		{
			return null;
		}
		icon = loadIcon();
		return icon;
	}

	public String getLabel()
	{
		// Uninstalled apps resolve the label from the shared cache
		if (!installed)
		{
			return AppManager2.resolveLabel(this);
		}

		ensureLoaded();
		// The label is loaded once and also pushed into AppManager2's cache, so a stub entry for
		// the same package can later resolve it through resolveLabel; clearLabel forces a reload
		// after a locale change.
		if (label == null)
		{
			if (apkFile == null || !apkFile.exists())
			{
				return packageName;
			}
			PackageInfo pi = getPackageInfo();
			if (pi == null)
			{
				return packageName;
			}
			label = pi.applicationInfo
				.loadLabel(BoostApplication.getInstance().getPackageManager())
				.toString();
			AppManager2.setLabel(packageName, label);
		}
		return label;
	}

	private long loadCodeSize()
	{
		return ExternalStorage.getCodeSize(BoostApplication.getInstance(), packageName);
	}

	public long getCodeSize()
	{
		if (!installed)
		{
			return 0;
        }
        ensureLoaded();
        // A negative result from ExternalStorage is not cached, so the size is measured again on
        // the next call.
        if (cachedCodeSize >= 0)
        {
            return cachedCodeSize;
		}
		cachedCodeSize = loadCodeSize();
		return cachedCodeSize;
	}

	private long loadDataSize()
	{
		return ExternalStorage.getDataSize(BoostApplication.getInstance(), packageName);
	}

	public long getDataSize()
	{
		if (!installed)
		{
			return 0;
		}
		ensureLoaded();
		if (cachedDataSize >= 0)
		{
			return cachedDataSize;
		}
		cachedDataSize = loadDataSize();
		return cachedDataSize;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public long getFirstInstallTime()
	{
		if (!installed)
		{
			return 0;
		}
		if (firstInstallTime < 0)
		{
			// From Gingerbread on, the install time comes from PackageInfo; on older platforms the
			// APK file's modification time is used, or 0 when there is no file.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			{
				firstInstallTime = getPackageInfo().firstInstallTime;
			}
			else
			{
				ensureLoaded();
				firstInstallTime = (apkFile != null ? apkFile.lastModified() : 0);
			}
		}
		return firstInstallTime;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public long getLastUpdateTime()
	{
		if (!installed)
		{
			return 0;
		}
		if (lastUpdateTime < 0)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			{
				// If the package can no longer be found, the value stays -1 and the lookup is
				// retried on the next call.
				if (getPackageInfo() != null)
				{
					lastUpdateTime = getPackageInfo().lastUpdateTime;
				}
			}
			else
			{
				ensureLoaded();
				lastUpdateTime = (apkFile != null ? apkFile.lastModified() : 0);
			}
		}
		return lastUpdateTime;
	}

	/**
	 * Reset status for installed application.
	 */
	public void reset()
	{
		// Clears per-load state only; install times, signature hash, uid and flags keep their
		// values until the next applyPackageInfo.
		packageInfoRef = null;
		iconRef = null;
		label = null;
		cachedCodeSize = -1;
		cachedDataSize = -1;
		apkFile = null;
		enabledState = STATE_DISABLED;
	}

	/**
	 * Reset label for re-resolving the value
	 */
	public void clearLabel()
	{
		label = null;
	}
}
