/*
 * A lazily created singleton holds the application context and a set of package names;
 * isWhitelisted fills the set from resources under the set's own lock and then tests membership.
 * The set keeps the resource array's order, and repeated entries collapse into one.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.fastclean.ram.boost.junk.xgj.R;

import java.util.LinkedHashSet;
import java.util.Set;

/** 全局白名单, 首次查询时从资源数组 whitelist_globl 加载 */
public class WhitelistManager {

    private static final String TAG = "GWL";

    private static WhitelistManager instance;
    private Context appContext;

    private boolean enabled = true;

    private Set<String> whitelist = new LinkedHashSet<String>();

    private WhitelistManager(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold a
        // reference to an activity.
        appContext = context.getApplicationContext();
    }

    public static WhitelistManager getInstance(Context context) {
        // A null context throws even when the instance already exists.
        if (context == null)
            throw new IllegalArgumentException("Context is null!");

        if (instance == null) {
            synchronized (WhitelistManager.class) {
                if (instance == null) {
                    instance = new WhitelistManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private void loadWhitelist() {
        String[] raws = appContext.getResources().getStringArray(R.array.whitelist_globl);

        if (raws == null || raws.length == 0) {
            return;
        }

        for (int i = 0; i < raws.length; i++) {
            // Null and empty entries are skipped.
            if (!TextUtils.isEmpty(raws[i])) {
                whitelist.add(raws[i]);
            }
        }
    }

    public boolean isWhitelisted(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }

        // When enabled is false every package reads as not whitelisted, and the list is never
        // loaded.
        if (!enabled) {
            return false;
        }

        synchronized (whitelist) {
            // Loading happens whenever the set is empty, so if the array has no non-empty entries
            // the resources are read again on every call.
            if (whitelist.isEmpty()) {
                loadWhitelist();
            }
            return whitelist.contains(pkgName);
        }
    }


}
