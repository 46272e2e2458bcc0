/*
 * Marks the item as checked when cleaned and, if a package name is set, passes it to
 * PackageUtils.killAppProcess.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

public class ApkOpenAction extends ApkInfo {

    private Context context;

    public ApkOpenAction(Context context) {
        this.context = context;
    }

    @Override
    public void clean() {
        checked = true;
        // TextUtils.isEmpty covers both null and "", so either skips the kill while checked is
        // still set.
        if (!TextUtils.isEmpty(packageName)) {
            PackageUtils.killAppProcess(context, packageName);
        }
    }

}
