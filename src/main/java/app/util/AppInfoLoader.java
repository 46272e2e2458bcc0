/*
 * Caches one AppInfoSnapshot per package name, built from the PackageManager's PackageInfo, and
 * rebuilds it when the package has been updated since the snapshot was made. findByPackage is the
 * core lookup; load and getAppInfo add a name-only fallback for packages that are not installed.
 * All callers share one instance held on the application context.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-package AppInfoSnapshot cache on the application context.
 */
public class AppInfoLoader {
    private static AppInfoLoader instance;

    private final Context context;
    private final Map<String, AppInfoSnapshot> cache = new HashMap<String, AppInfoSnapshot>();
    private Drawable defaultIcon;

    private AppInfoLoader(Context context) {
        this.context = context;
    }

    public static synchronized AppInfoLoader getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            // Holds the application context rather than the caller's, and falls back to the given
            // context when getApplicationContext returns null.
            instance = new AppInfoLoader(app != null ? app : context);
        }
        return instance;
    }

    public static AppInfoLoader forContext(Context context) {
        return getInstance(context);
    }

    /**
     * The installed package's snapshot, or null when it is not installed.
     */
    public synchronized AppInfoSnapshot findByPackage(String pkg) {
        if (pkg == null) return null;
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An uninstalled package also drops its cache entry, so a reinstall builds a fresh
            // snapshot.
            cache.remove(pkg);
            return null;
        }
        AppInfoSnapshot snapshot = cache.get(pkg);
        // A changed lastUpdateTime means the package was updated, so the snapshot is rebuilt.
        // Otherwise the cached one is reused and only its enabled state is refreshed.
        if (snapshot == null || snapshot.lastUpdateTime != info.lastUpdateTime) {
            snapshot = new AppInfoSnapshot(context, info);
            cache.put(pkg, snapshot);
        } else {
            snapshot.updateEnabledState();
        }
        return snapshot;
    }

    /**
     * Like findByPackage, but a missing package gets a name-only snapshot.
     */
    public AppInfoSnapshot load(String pkg) {
        AppInfoSnapshot snapshot = findByPackage(pkg);
        return snapshot != null || pkg == null ? snapshot : AppInfoSnapshot.forPackage(context, pkg);
    }

    public AppInfoSnapshot getAppInfo(String pkg) {
        return load(pkg);
    }

    public synchronized Drawable defaultIcon() {
        if (defaultIcon == null) {
            defaultIcon = context.getPackageManager().getDefaultActivityIcon();
        }
        return defaultIcon;
    }
}
