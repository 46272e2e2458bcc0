/*
 * Groups scanned APK files as one ApkItem leaf each, sorted largest first, and starts with enabled
 * set to false. Each ApkItem takes its title, version text, install status and dialog text from
 * the JunkItem behind it, choosing between them by that item's status flags.
 */
package app.util;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.fastclean.ram.boost.junk.xgj.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class UselessApkGroup extends TrashGroup {
    public UselessApkGroup() {
        super(null);
        enabled = false;
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.icon_trash_clean_useless_apks);
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.useless_apk_trash_item);
    }

    @Override
    public void populate(Map<TrashType, List<ApkInfo>> fileListMap) {
        List<ApkInfo> fileList = fileListMap.get(TrashType.APK_FILE);
        // An absent or empty APK list leaves the group with no children and zero size.
        if (null != fileList && !fileList.isEmpty()) {
            for (ApkInfo junkInfo : fileList) {
                addChild(new ApkItem(junkInfo));
            }
            updateState();

            // 按照大小排序
            Collections.sort(children);
        }
    }

    public class ApkItem extends BaseTrashItem {
        public JunkItem apkFile;

        private final String installDate;

        ApkItem(ApkInfo apkJunkInfo) {
            super(apkJunkInfo, UselessApkGroup.this);
            // Construction fails with IllegalArgumentException unless the entry is a JunkItem,
            // which the getters below depend on.
            if (!(junkInfo instanceof JunkItem))
                throw new IllegalArgumentException("Not JunkItem found in TrashApkGroup");

            apkFile = (JunkItem) apkJunkInfo;
            // Formatted once as yyyy-MM-dd, in the default time zone, for use in the dialog text.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            installDate = sdf.format(new Date(apkFile.size));
        }

        @Override
        public Drawable getIcon() {
            return UselessApkGroup.this.context.getResources().getDrawable(R.drawable.transhcleaning_apktrash);
        }

        @Override
        public String getTitle() {
            // 标志1: APK已损坏
            if (apkFile.hasFlag(1)) {
                return UselessApkGroup.this.context.getResources().getString(R.string.trash_clean_broken_apk);
            } else {
                return apkFile.label;
            }
        }

        /**
         * The format arguments are the size text, getVersion, installDate and path, in that order.
         * The result is parsed as HTML, so markup in the resource string is rendered.
         */
        public CharSequence getDialogContent() {
            String content = UselessApkGroup.this.context.getString(R.string.trash_clean_apk_dialog_content,
                    getSizeText(), getVersion(), installDate, apkFile.path);
            return Html.fromHtml(content);
        }

        public String getVersion() {
            // A broken APK shows the unknown string here.
            if (apkFile.hasFlag(1)) {
                return UselessApkGroup.this.context.getString(R.string.battery_info_value_unknown);
            } else {
                return apkFile.packageName;
            }
        }

        public String getInstallStatus() {
            // Broken APKs get an empty status; others report installed or uninstalled according to
            // flag 4.
            if (apkFile.hasFlag(1)) {
                return "";
            } else {
                // 标志4: 已安装
                if (apkFile.hasFlag(4)) {
                    return UselessApkGroup.this.context.getString(R.string.trash_clean_apk_installed);
                } else {
                    return UselessApkGroup.this.context.getString(R.string.trash_clean_apk_uninstalled);
                }
            }
        }
    }
}
