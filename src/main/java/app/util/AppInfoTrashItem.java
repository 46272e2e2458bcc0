/*
 * A trash entry whose icon and label come from an app info snapshot. When the snapshot is null,
 * has no icon, or has an empty label, it falls back to a default app icon and the "unknown" string
 * from resources.
 */
package app.util;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.BoostApplication;

/**
 * 应用垃圾信息项
 */
class AppInfoTrashItem extends BaseTrashItem {
    /**
     * May be null; both getters handle that case.
     */
    private final AppInfoSnapshot appInfo;

    AppInfoTrashItem(ApkInfo junkInfo, AppInfoSnapshot appInfo, TrashGroup parent) {
        super(junkInfo, parent);
        this.appInfo = appInfo;
    }

    @Override
    public Drawable getIcon() {
        Drawable icon = null == appInfo ? null : appInfo.getIcon();
        if (null == icon)
            icon = BoostApplication.getContext().getResources().getDrawable(R.drawable.default_app_icon);
        return icon;
    }

    @Override
    public String getTitle() {
        String label = null == appInfo ? null : appInfo.getLabel();
        if (TextUtils.isEmpty(label))
            label = BoostApplication.getContext().getResources().getString(R.string.battery_info_value_unknown);
        return label;
    }
}
