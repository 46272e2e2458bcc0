/*
 * Captures one installed package's details from a PackageInfo: identity, version, APK location,
 * install times, enabled state and application flags. Label, icon and signatures are fetched from
 * PackageManager on demand and cached. The label is kept in a plain field, while the icon and
 * signatures sit behind weak references that the garbage collector may clear. A snapshot made by
 * forPackage holds only the package name, so its label falls back to that name and its icon to the
 * loader's default icon.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class AppInfoSnapshot {
    private static final String TAG = "AppInfoSnapshot";

    private static final boolean DEBUG = false;

    private static final int STATE_ENABLED = 1;
    private static final int STATE_DISABLED = -1;
    private static final int STATE_DEFAULT = 0;

	private static final int FLAG_BIT_29 = 1 << 29;
	
	private Context context;
    
    String packageName;
    int uid = -1;
    String sharedUserId;
    
    String versionName;
    int versionCode;
    String sourceDir;
    boolean sourceExists = false;
    
    long firstInstallTime = 0;
    long lastUpdateTime = 0;
    
    private boolean packageInfoLoaded = true;
    
    private String labelCache;
    private WeakReference<Drawable> iconRef;

    private WeakReference<Signature[]> signaturesRef;

    private String pendingText;

    private long pendingTime;

    private String pendingLabel;

    private int enabledState = STATE_DEFAULT;
    
    private int appFlags = 0;
    
    private boolean systemApp;
    
    /**
     * Fills every field at once from the given PackageInfo, including a PackageManager query for
     * the enabled state.
     */
    AppInfoSnapshot(Context context, PackageInfo packageInfo) {
        this.context = context;
        loadFromPackageInfo(packageInfo);
    }

    private AppInfoSnapshot(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
        packageInfoLoaded = false;
    }

    /**
     * Builds a name-only snapshot without asking PackageManager; hasPackageInfo then returns
     * false, and the version, uid and time fields keep their defaults (uid -1, times 0).
     */
    static AppInfoSnapshot forPackage(Context context, String packageName) {
        AppInfoSnapshot snapshot = new AppInfoSnapshot(context, packageName);
        snapshot.packageInfoLoaded = false;
        return snapshot;
    }
    
    //加载apk包信息
    private void loadFromPackageInfo(PackageInfo packageInfo) {
    	packageName = packageInfo.packageName;
        uid = packageInfo.applicationInfo.uid;   
        // An empty shared user id is stored as null, so callers need to test only for null.
        sharedUserId = TextUtils.isEmpty(packageInfo.sharedUserId) ? null : packageInfo.sharedUserId;
        versionName = packageInfo.versionName;
        versionCode = packageInfo.versionCode;
        if (packageInfo.applicationInfo != null){
        	sourceDir = packageInfo.applicationInfo.sourceDir;
        }
        if (sourceDir != null){
        	File f = new File(sourceDir);
        	sourceExists = f.exists();
        }
        if (Build.VERSION.SDK_INT < 9 && sourceExists){
        	//9以下使用文件时间作为apk的安装时间和更新时间
            firstInstallTime = new File(sourceDir).lastModified();
            lastUpdateTime = firstInstallTime;
        }else{
	        firstInstallTime = packageInfo.firstInstallTime;
	        lastUpdateTime = packageInfo.lastUpdateTime;
        }
        updateEnabledState();
        //应用FLAGS标志
        if (packageInfo.applicationInfo != null){
			appFlags = packageInfo.applicationInfo.flags;
        }
        // systemApp comes from PackageUtils.isProtectedApp and is kept apart from the flag bit
        // tested by isSystem.
        systemApp = PackageUtils.isProtectedApp(packageInfo);
    }
    
    /**
     * Any setting other than DEFAULT or ENABLED, for example
     * COMPONENT_ENABLED_STATE_DISABLED_USER, counts as disabled; an unknown package reads as
     * DEFAULT and so counts as enabled.
     */
    void updateEnabledState() {
        int enabledSetting = queryEnabledSetting(packageName);
        enabledState = enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                && enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        ? STATE_DISABLED : STATE_ENABLED;
    }
    
    /**
     * PackageManager throws IllegalArgumentException for a package it does not know, and that case
     * is mapped to the default setting.
     */
    private int queryEnabledSetting(String pkgName) {
        try {
            return context.getPackageManager().getApplicationEnabledSetting(pkgName);
        } catch (IllegalArgumentException e) {
            return PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
        }
    }

    /**
     * Forces the next getLabel call to query PackageManager again.
     */
    void clearLabelCache() {
        labelCache = null;
    }

    public boolean hasPackageInfo() {
		return packageInfoLoaded;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getUid() {
		return uid;
	}


	public String getSharedUserId() {
		return sharedUserId;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getSourceDir() {
		return sourceDir;
	}
	
	public boolean isEnabled() {
        return enabledState == STATE_ENABLED;
    }

	public boolean isSourceExists(){
		return sourceExists;
	}
	
	public long getFirstInstallTime() {
		return firstInstallTime;
	}
	

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public String getLabel() {
        if (!packageInfoLoaded) {
            return packageName;
        }
        // The label is loaded once, stripped of leading whitespace and kept; when the package can
        // no longer be found, the package name is returned and nothing is cached, so a later call
        // tries again.
        if (labelCache == null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                labelCache = SizeFormatter2.trimLeadingWhitespace(appInfo.loadLabel(pm).toString());
            } catch (PackageManager.NameNotFoundException e) {
                // use packageName as label
                return packageName;
            }
        }
        return labelCache;
    }

    public Drawable getIcon() {
        return loadIcon(false, null);
    }

	public Drawable getIconOr(Drawable fallback) {
        return loadIcon(true, fallback);
    }

    /**
     * Both public icon getters route here; a weakly held drawable is reused until it is collected,
     * and a missing package or icon resource yields the loader default or the caller's fallback,
     * which is not cached.
     */
    private Drawable loadIcon(boolean hasFallback, Drawable fallback) {
        if (!packageInfoLoaded) {
            return AppInfoLoader.forContext(context).defaultIcon();
        }
        Drawable cache = null;
        if (iconRef != null) {
            cache = iconRef.get();
        }
        if (cache == null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                cache = packageInfo.applicationInfo.loadIcon(pm);
                iconRef = new WeakReference<Drawable>(cache);
            } catch (PackageManager.NameNotFoundException e) {
                cache = fallbackIcon(hasFallback, fallback);
            } catch (Resources.NotFoundException e) {
                cache = fallbackIcon(hasFallback, fallback);
            }
        }
        return cache;
    }
    
    /**
     * Without a caller fallback the loader's default icon is used; with one, the given drawable is
     * returned even if it is null.
     */
    private Drawable fallbackIcon(boolean hasFallback, Drawable fallback) {
        if (!hasFallback) {
            return AppInfoLoader.forContext(context).defaultIcon();
        } else {
            return fallback;
        }
    }
    
    /**
     * Tests bit 0 of the ApplicationInfo flags copied at load time; a name-only snapshot has flags
     * 0, so this and the other flag checks return false for it.
     */
    public boolean isSystem(){
    	return (appFlags & 1) == 1;
    }
    
    public boolean hasFlagBit7(){
    	return (appFlags & 0x00000080) == 0x00000080;
    }
    
    public boolean hasFlagBit29(){
    	return (appFlags & FLAG_BIT_29) == FLAG_BIT_29;
    }
    
    @TargetApi(8)
    public boolean hasFlagBit18(){
    	return (appFlags & 0x00040000) == 0x00040000;
    }
    
    public boolean isSystemApp(){
    	return systemApp;
    }

    /**
     * Uses the context passed in, not the stored one, to query with GET_SIGNATURES; only a
     * non-empty array is cached, and null is returned when the package is gone.
     */
    public Signature[] getSignatures(Context context) {
        if (signaturesRef != null) {
            Signature[] signatures = signaturesRef.get();
            if (signatures != null) {
                return signatures;
            }
        }
        PackageInfo packageInfo;
        try {
            PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures != null && packageInfo.signatures.length > 0) {
                signaturesRef = new WeakReference<Signature[]>(packageInfo.signatures);
            }
            return packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
