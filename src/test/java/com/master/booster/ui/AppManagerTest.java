/*
 * Drives the app manager end to end. Fake apps are installed with launcher entries and storage
 * stats, usage access is set through AppOpsManager, and the tests check the list's names, sizes
 * and sort orders, the detail dialog, the uninstall flow and the path without access. The
 * UidStorageStats shadow routes the app's per-uid size query to the per-package stats that install
 * registers. Installing therefore has to map each uid to its package, or sizes do not appear.
 */
package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStorageStatsManager;

import java.time.Duration;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppManagerTest.UidStorageStats.class)
public class AppManagerTest {
    /** Robolectric answers queryStatsForPackage only, from the application's instance; the app asks by uid. */
    @Implements(StorageStatsManager.class)
    public static class UidStorageStats extends ShadowStorageStatsManager {
        @Implementation
        protected StorageStats queryStatsForUid(UUID uuid, int uid) throws Exception {
            // The uid is turned back into a package through the name that install registered with
            // setNameForUid.
            Context app = RuntimeEnvironment.getApplication();
            return app.getSystemService(StorageStatsManager.class).queryStatsForPackage(uuid,
                    app.getPackageManager().getNameForUid(uid), UserHandle.getUserHandleForUid(uid));
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Each app gets a fixed uid, version 2.5 and a launcher activity. Its shown size is appBytes
     * plus dataBytes: 16 MB + 4 MB for Gamma reads 20.0MB.
     */
    private void install(String pkg, String label, int uid, long appBytes, long dataBytes) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        ai.uid = uid;
        ai.storageUuid = StorageManager.UUID_DEFAULT;
        ai.sourceDir = "/data/app/" + pkg + "/base.apk";
        ActivityInfo act = new ActivityInfo();
        act.packageName = pkg;
        act.name = pkg + ".Main";
        act.applicationInfo = ai;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = "2.5";
        pi.applicationInfo = ai;
        shadowOf(app.getPackageManager()).installPackage(pi);
        shadowOf(app.getPackageManager()).setNameForUid(uid, pkg);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = act;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        // The stats are built from a parcel holding app bytes, then data bytes, then zero. The
        // parcel is rewound to the start before it is read.
        Parcel p = Parcel.obtain();
        p.writeLong(appBytes);
        p.writeLong(dataBytes);
        p.writeLong(0);
        p.setDataPosition(0);
        StorageStatsManager ssm = (StorageStatsManager) app.getSystemService(Context.STORAGE_STATS_SERVICE);
        ((UidStorageStats) shadowOf(ssm)).addStorageStats(StorageManager.UUID_DEFAULT, pkg,
                UserHandle.getUserHandleForUid(uid), StorageStats.CREATOR.createFromParcel(p));
    }

    /** MODE_DEFAULT, as on a phone where the user never chose, leaves it to the (ungranted) permission. */
    private void setUsageAccess(int mode) {
        // The mode is set for this app's own uid and package, the pair the usage-access check asks
        // about.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Only the rows the ListView has laid out are read, so these checks rely on every app fitting
     * on screen.
     */
    private static String rowNames(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    /**
     * Returns null when no laid-out row has that name.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void listsAppsWithSizesSortsShowsDetailAndUninstallsChecked() throws Exception {
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        install("com.example.alpha", "Alpha", 10101, 4L << 20, 1L << 20);
        install("com.example.beta", "beta", 10102, 40L << 20, 10L << 20);
        install("com.example.gamma", "Gamma", 10103, 16L << 20, 4L << 20);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.appmanage_button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AppManagerActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<AppManagerActivity> controller = Robolectric.buildActivity(AppManagerActivity.class, next).setup();
        AppManagerActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.all_apps_list);
        // The list fills in asynchronously; the wait ends once three rows are shown.
        GameListTest.await(() -> list.getChildCount() == 3);
        // Name order ignores case, so lower-case beta sits between Alpha and Gamma.
        assertEquals("Alpha beta Gamma", rowNames(list));
        TextView gammaSize = row(list, "Gamma").findViewById(R.id.app_size);
        assertEquals("20.0MB", gammaSize.getText().toString());
        assertEquals(View.VISIBLE, gammaSize.getVisibility());

        screen.findViewById(R.id.switch_order_way).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // only the current order, by name, is checked
        assertEquals(View.VISIBLE, popup.findViewById(R.id.pop_orderby_app_icon).getVisibility());
        assertEquals(View.INVISIBLE, popup.findViewById(R.id.pop_orderby_size_icon).getVisibility());
        // The sizes are 5, 50 and 20 MB, so size order puts beta first, then Gamma, then Alpha.
        popup.findViewById(R.id.pop_orderby_size).performClick();
        // The main looper is drained so the re-sorted rows are in place before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("beta Gamma Alpha", rowNames(list));

        row(list, "Gamma").performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        assertEquals("Gamma", ((TextView) detail.findViewById(R.id.app_name)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.app_size)).getText().toString().contains("20.0MB"));
        assertTrue(((TextView) detail.findViewById(R.id.app_version)).getText().toString().contains("2.5"));
        detail.findViewById(R.id.cancel_button).performClick();

        // Ticking Gamma's switch puts its 20.0MB into the uninstall button's label.
        row(list, "Gamma").findViewById(R.id.switch_compat).performClick();
        TextView uninstall = screen.findViewById(R.id.uninstall_apps);
        assertEquals(screen.getString(R.string.uninstall_apps_size, "20.0MB"), uninstall.getText().toString());
        uninstall.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming sends a delete request for Gamma, and the null check afterwards shows that no
        // second activity was started.
        confirm.findViewById(R.id.uninstall_apps).performClick();
        Intent delete = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.gamma", delete.getDataString());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The screen is paused while the removals arrive; their effect is checked after it
        // resumes.
        controller.pause();
        // an update of Alpha also says "removed", marked as replacing: Alpha stays and isn't counted
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.alpha"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gamma")));
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        // The main looper is run 600 ms ahead before the snackbar is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View snack = screen.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertNotNull(snack);
        assertEquals(screen.getString(R.string.apps_have_been_uninstalled, "1"), ((TextView) snack).getText().toString());
        // Only the real removal of Gamma is counted. The rows keep size order, beta then Alpha.
        assertEquals("beta Alpha", rowNames(list));
    }

    @Test
    public void withoutUsageAccessSizesAreHiddenAndTheDialogLeadsToSettings() throws Exception {
        // With MODE_DEFAULT and the permission not granted, access counts as denied.
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        install("com.example.delta", "Delta", 10104, 3L << 20, 0);
        AppManagerActivity screen = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.all_apps_list);
        GameListTest.await(() -> list.getChildCount() == 1);
        TextView size = row(list, "Delta").findViewById(R.id.app_size);
        // The size is hidden rather than shown as zero, and the access dialog is open.
        assertEquals(View.INVISIBLE, size.getVisibility());

        ShadowDialog.getLatestDialog().findViewById(R.id.grant).performClick();
        // The grant button opens the usage access settings for a result.
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        // Access is allowed before the result comes back, as if the user had switched it on there.
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
        // The returned result reloads the list. The wait ends when Delta's size is visible: 3 MB +
        // 0 reads 3.0MB.
        GameListTest.await(() -> list.getChildCount() == 1
                && row(list, "Delta").findViewById(R.id.app_size).getVisibility() == View.VISIBLE);
        assertEquals("3.0MB", ((TextView) row(list, "Delta").findViewById(R.id.app_size)).getText().toString());
    }
}
