/*
 * Process-wide entry point that starts junk or media scans and remembers the latest handler of
 * each kind. It also finds leftovers of a package and decides when to post a reminder
 * notification. Non-media scans choose their types by storage write permission and store the scan
 * time that checkScanInterval compares against.
 */
package app.util;

import android.content.Context;

import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.BoostApplication;

import java.util.List;

public class TrashManager {

    private static final String TAG = "TrashManager";
    /**
     * Created on the first getInstance with the application's static context; each call takes the
     * class lock.
     */
    private static volatile TrashManager instance;

    private Context context;
    private TrashHandler trashHandler;

    private TrashType[] allTypes = new TrashType[]{TrashType.APK_FILE,
            TrashType.APP_CACHE, TrashType.APP_MEM,
            TrashType.UNINSTALLED_APP,TrashType.APP_TRASH_FILE};
    private TrashType[] cacheTypes = new TrashType[]{
            TrashType.APP_CACHE, TrashType.APP_MEM};
    private TrashType[] mediaTypes = new TrashType[]{
            TrashType.IMAGE_FILE, TrashType.VIDEO_FILE, TrashType.LARGE_FILE};
    private TrashHandler mediaHandler;

    private TrashManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TrashManager getInstance() {
        synchronized (TrashManager.class) {
            if (instance == null) {
                instance = new TrashManager(BoostApplication.getContext());
            }
        }
        return instance;
    }

    /**
     * Media scans use the image, video and large-file types. Other scans use all junk types when
     * write permission is granted, and only cache and memory types otherwise. For a ScanManager,
     * adding the listener starts the scan.
     */
    public TrashHandler startScan(ScanListener listener, boolean isMedia, boolean force) {
        TrashHandler handler;
        if (isMedia) {
            handler = new ScanManager(context, mediaTypes);
            mediaHandler = handler;
        } else {
            if (PermissionUtils.checkPermission(context,
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                handler = new TrashQuickHandler(context, allTypes, force);
            } else {
                handler = new TrashQuickHandler(context, cacheTypes, force);
            }
            trashHandler = handler;
            TrashCleanConfig.setLastScanTime(BoostApplication.getContext(), System.currentTimeMillis());
        }
        handler.addListener(listener);
        return handler;
    }

    public TrashHandler startAppTrashScan(ScanListener listener) {
        // Replaces the stored junk handler, so getScanner(false) then returns this one.
        trashHandler = new TrashQuickHandler(context, new TrashType[]{TrashType.APP_TRASH_FILE}, true);
        trashHandler.addListener(listener);
        return trashHandler;
    }

    public List<ScanResult2> scanDirectories(String packageName) {
        return new LeftoverFinder(context, packageName, TrashUtils.getStoragePaths(context)).findLeftovers();
    }

    public void checkScanInterval() {
        long lastTime = TrashCleanConfig.getLastScanTime(context);
        // A stored time of zero or less means no scan was recorded, so no reminder is posted.
        if (lastTime <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        // 86400000 ms is 24 hours, and both the last scan and the last reminder must be older than
        // that. A scan 30 h ago with a reminder 10 h ago posts nothing.
        if ((now - lastTime) <= 86400000L) {
            return;
        }
        if ((now - TrashCleanConfig.getLastScanNotifyTime(context)) <= 86400000L) {
            return;
        }
        NotificationHelper.showCleanNotification(context, context.getString(R.string.junk_files),
                context.getString(R.string.clean), null, null);
        TrashCleanConfig.setLastScanNotifyTime(context, now);
    }

    public TrashHandler getScanner(boolean isMedia) {
        return isMedia ? mediaHandler : trashHandler;
    }

}
