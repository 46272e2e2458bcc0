/*
 * Drives the junk-clean screen end to end under Robolectric. setUp resets the app's singletons,
 * mounts external storage with files of known byte counts, lists one APK through the Media
 * provider, installs four packages, and gives Game 9000 B of cache and one running process. Each
 * test opens CleanActivity, pumps the main looper until the scan ends, and reads sizes off list
 * rows found by their name text. Shown sizes are bytes divided by 1024 with one decimal, so every
 * expected string follows from the byte counts written here.
 */
package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.fastclean.ram.boost.junk.xgj.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.util.AppPreferences;
import app.util.FileHelper;
import app.util.TrashCloudPrefs;
import app.util.TrashData;
import app.util.TrashManager;
import app.util.TrashType;

/**
 * The 2000dp-tall screen lets the expandable list lay out all its rows at once, so row() finds
 * them without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CleanActivityTest.PssShadow.class, qualifiers = "h2000dp")
public class CleanActivityTest {
    /**
     * ActivityManager that reports 2048 KB of PSS for every pid (the stock shadow reports none);
     * while a gate is set, the junk scan's memory scanner waits at it.
     */
    @Implements(ActivityManager.class)
    public static class PssShadow extends ShadowActivityManager {
        static CountDownLatch gate;
        /**
         * Set on the scanner's thread just before it blocks and read on the test thread through
         * waitFor, hence volatile.
         */
        static volatile boolean held;

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) throws InterruptedException {
            // Only calls whose stack names MemoryScanner wait, so other callers still get figures;
            // the 20-second timeout frees the scanner if a test never counts down.
            if (gate != null && Arrays.toString(new Throwable().getStackTrace()).contains("MemoryScanner")) {
                held = true;
                gate.await(20, TimeUnit.SECONDS);
            }
            Debug.MemoryInfo[] out = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                out[i] = new Debug.MemoryInfo();
                // Only dalvikPss is set and the other PSS fields stay zero, so each process totals
                // 2048 KB, shown as 2.0MB.
                out[i].dalvikPss = 2048;
            }
            return out;
        }
    }

    /** The system media index: lists the test's APK files. */
    public static class Media extends ContentProvider {
        /**
         * Static and shared by all tests; setUp clears it and adds only old.apk.
         */
        static final List<String> files = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Each row holds one value, so the caller's projection must have exactly one column or
            // addRow throws.
            MatrixCursor c = new MatrixCursor(p);
            for (String f : files) c.addRow(new Object[]{f});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;
    private File root, chromeCache, thumbs, xlog, apk;

    /**
     * Fills the file with n zero bytes so its size is exactly n, and returns it so setUp can keep
     * it in a field.
     */
    private static File write(File f, int n) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(new byte[n]); }
        return f;
    }

    private void install(String pkg, String label, int uid) {
        // Registers the package with the shadow package manager under the given uid and label;
        // rows such as Chrome and Game carry these labels below.
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.uid = uid;
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    @Before
    public void setUp() throws Exception {
        // the app's singletons keep the context and stores of the test that made them
        for (String f : new String[]{"TrashManager.instance", "AppPreferences.instance", "AppInfoLoader.instance",
                "AppManager.instance", "AppManager2.instance", "WhitelistManager.instance", "TrashApkFileManager.instance",
                "CacheTrashDatabase.instance", "TrashCloudPrefs.prefs", "TrashCleanConfig.prefs", "SdkDbPrefs.prefs"}) {
            // Each entry is Class.field under app.util, so "TrashManager.instance" nulls the
            // static field instance of app.util.TrashManager.
            String[] cf = f.split("\\.");
            ReflectionHelpers.setStaticField(Class.forName("app.util." + cf[0]), cf[1], null);
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        // Registers root as the mounted primary volume so StorageManager queries see it.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", root, "sd", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        // junk the rule database knows: an installed app's cache folder, thumbnails, a chat log
        // (lower case: a device's storage ignores case, the host's does not)
        chromeCache = write(new File(root, "android/data/com.android.chrome/cache/c.bin"), 5000);
        thumbs = write(new File(root, "dcim/.thumbnails/t.jpg"), 7000);
        xlog = write(new File(root, "tencent/micromsg/xlog/x.log"), 3000);
        apk = write(new File(root, "Download/old.apk"), 4000);
        PssShadow.gate = null;
        PssShadow.held = false;
        Media.files.clear();
        // old.apk is the only file in the media index and gives the Obsolete APK files group: 4000
        // / 1024 = 3.9KB.
        Media.files.add(apk.getPath());
        Robolectric.setupContentProvider(Media.class, "media");
        install("com.android.chrome", "Chrome", 10050);
        install("com.tencent.mm", "WeChat", 10051);
        install("com.android.providers.media", "Media", 10052);
        install("com.example.game", "Game", 10053);
        StorageStats stats = new StorageStats();
        // Reflection sets 9000 B of cache on Game, which the scan shows as System cache: 9000 /
        // 1024 = 8.79, shown as 8.8KB.
        ReflectionHelpers.setField(stats, "cacheBytes", 9000L);
        shadowOf(app.getSystemService(StorageStatsManager.class)).addStorageStats(
                StorageManager.UUID_DEFAULT, "com.example.game", Process.myUserHandle(), stats);
        // One running process, pid 4321 with Game's uid 10053, so the memory scan finds Game and
        // PssShadow gives it 2048 KB.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo("com.example.game", 4321, null);
        p.uid = 10053;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds, each advancing the main looper 100 ms and sleeping 5 ms so scanner
        // threads progress; the final assert fails the test instead of hanging.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    private CleanActivity openFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.boost_button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The home screen's boost_button must lead to CleanActivity, which is then built from that
        // same intent.
        assertEquals(CleanActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CleanActivity.class, next).setup().get();
    }

    /** The list row (group or nested row) whose name text is the given title. */
    private static View row(View v, String title) {
        // Only group or child name views match, so other text equal to the title is skipped; the
        // row is the name view's parent.
        if (v instanceof TextView && title.equals(((TextView) v).getText().toString())
                && (v.getId() == R.id.item_children_expandable_name || v.getId() == R.id.item_expandable_name_text)) {
            return (View) v.getParent();
        }
        // Depth-first in child order, so the first match wins; null means no row with that name is
        // laid out, as inside a collapsed group.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = row(((ViewGroup) v).getChildAt(i), title);
                if (r != null) return r;
            }
        }
        return null;
    }

    private static String sizeOf(View row) {
        TextView t = row.findViewById(R.id.item_children_expandable_text);
        // Child rows have item_children_expandable_text; otherwise the group's size text is read.
        return (t != null ? t : (TextView) row.findViewById(R.id.item_expandable_size_text)).getText().toString();
    }

    private static void tick(CleanActivity a, String title) {
        row(a.findViewById(R.id.expandablaListView), title).findViewById(R.id.item_children_expandable_image_checked).performClick();
        // Idles the main looper so the totals redrawn after the click are in place for the next
        // assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tickGroup(CleanActivity a, String title) {
        row(a.findViewById(R.id.expandablaListView), title).findViewById(R.id.item_expandable_image_checked).performClick();
    }

    private static String text(CleanActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private CleanActivity open() {
        return Robolectric.buildActivity(CleanActivity.class, new Intent(app, CleanActivity.class)).setup().get();
    }

    private CleanActivity scanned() throws InterruptedException {
        return scanned(open());
    }

    private static CleanActivity scanned(CleanActivity a) throws InterruptedException {
        // The scan is over once the animation layer is gone and the result content shows.
        waitFor(() -> a.findViewById(R.id.lottie_layout).getVisibility() == View.GONE
                && a.findViewById(R.id.main_content).getVisibility() == View.VISIBLE);
        return a;
    }

    @Test
    public void scanAsksForStorageThenListsTheTestsJunkWithRealSizes() throws Exception {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(storage);
        CleanActivity a = openFromHome();
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(storage);
        // Robolectric does not answer a permission request, so the test grants storage and
        // delivers the result itself.
        a.onRequestPermissionsResult(100, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        scanned(a);
        View list = a.findViewById(R.id.expandablaListView);
        // Game's 2048 KB from PssShadow is 2.0MB, for both the group and its row.
        assertEquals("2.0MB", sizeOf(row(list, "Running memory")));
        assertEquals("2.0MB", sizeOf(row(list, "Game")));
        assertEquals("14.6KB", sizeOf(row(list, "App cache")));  // 7000 + 5000 + 3000 B
        // Media is the thumbnails, 7000 / 1024 = 6.8KB; Chrome is 5000 / 1024 = 4.9KB; WeChat is
        // 3000 / 1024 = 2.9KB.
        assertEquals("6.8KB", sizeOf(row(list, "Media")));
        assertEquals("4.9KB", sizeOf(row(list, "Chrome")));
        assertEquals("2.9KB", sizeOf(row(list, "WeChat")));
        assertEquals("8.8KB", sizeOf(row(list, "System cache")));
        assertEquals("3.9KB", sizeOf(row(list, "Obsolete APK files")));
        // the rule-matched folders are ticked by default
        assertEquals("14.6KB", text(a, R.id.trash_size));
        assertEquals("Clean  14.6KB", text(a, R.id.main_clean_button));
    }

    @Test
    public void aGroupOfMoreThanAThousandFilesIsListed() throws Exception {
        for (int i = 0; i < 1000; i++) {
            Media.files.add(write(new File(root, "Download/apks/" + i + ".apk"), 1).getPath());
        }
        ExpandableListView list = scanned().findViewById(R.id.expandablaListView);
        // 1000 one-byte APKs plus old.apk: 5000 / 1024 = 4.88, shown as 4.9KB.
        assertEquals("4.9KB", sizeOf(row(list, "Obsolete APK files")));  // 4000 + 1000 B
        // Group 3 is Obsolete APK files, the same index the ticking test uses.
        assertTrue(list.isGroupExpanded(3));  // the finished scan opens its groups
    }

    @Test
    public void aScanThatFindsNothingSaysSoAndOkCloses() throws Exception {
        // Empties storage, the media index, the running processes and the cache stats, so every
        // scanner finds nothing.
        for (File f : root.listFiles()) FileHelper.deleteRecursively(f);
        Media.files.clear();
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
        shadowOf(app.getSystemService(StorageStatsManager.class)).clearStorageStats();
        CleanActivity a = scanned();
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_trash_content).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.expandablaListView).getVisibility());
        assertEquals(a.getString(R.string.ok), text(a, R.id.main_clean_button));
        a.findViewById(R.id.main_clean_button).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void tickingRowsAndGroupsMovesTheTotalAndARowOpensItsDetail() throws Exception {
        CleanActivity a = scanned();
        tick(a, "Chrome");                    // untick 5000 B
        // 15000 − 5000 = 10000 B, and 10000 / 1024 = 9.77, shown as 9.8KB.
        assertEquals("9.8KB", text(a, R.id.trash_size));
        assertEquals("Clean  9.8KB", text(a, R.id.main_clean_button));
        tickGroup(a, "App cache");            // partly ticked group: all of it
        assertEquals("14.6KB", text(a, R.id.trash_size));
        // A click on a fully ticked group unticks every row, leaving 0B and a disabled clean
        // button.
        tickGroup(a, "App cache");
        assertEquals("0B", text(a, R.id.trash_size));
        assertFalse(a.findViewById(R.id.main_clean_button).isEnabled());
        tick(a, "Game");                      // tick 2 MB of memory
        assertEquals("Clean  2.0MB", text(a, R.id.main_clean_button));
        assertTrue(a.findViewById(R.id.main_clean_button).isEnabled());

        ExpandableListView list = a.findViewById(R.id.expandablaListView);
        // performItemClick needs group 3's flat list position; clicking a group header toggles it.
        int apks = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(3));
        list.performItemClick(row(list, "Obsolete APK files"), apks, 3);  // collapse
        shadowOf(Looper.getMainLooper()).idle();
        // Collapsed, the group lays out no child rows, so row() finds none.
        assertEquals(null, row(list, "Broken APK"));
        list.performItemClick(row(list, "Obsolete APK files"), apks, 3);  // expand
        shadowOf(Looper.getMainLooper()).idle();
        // The zero-filled old.apk is listed as Broken APK; its dialog shows that title and the
        // path after one leading space.
        row(list, "Broken APK").performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Broken APK", ((TextView) d.findViewById(R.id.dialog_layout_cache_title)).getText().toString());
        assertEquals(" " + apk.getPath(), ((TextView) d.findViewById(R.id.dialog_layout_cache_path)).getText().toString());
    }

    @Test
    public void cleanDeletesTheTickedFilesKillsTheTickedAppAndStoresTheFigure() throws Exception {
        CleanActivity a = scanned();
        tick(a, "Chrome");
        // Chrome is unticked and Game's memory ticked, so the clean covers the thumbnails, the
        // chat log and Game.
        tick(a, "Game");
        a.findViewById(R.id.main_clean_button).performClick();
        waitFor(() -> a.findViewById(R.id.clean_finished_layout).getVisibility() == View.VISIBLE);
        // The ticked folders are removed whole; Chrome's unticked cache and the APK, not ticked by
        // default, stay.
        assertFalse(thumbs.getParentFile().exists());
        assertFalse(xlog.getParentFile().exists());
        assertTrue(chromeCache.exists());
        assertTrue(apk.exists());
        assertEquals("com.example.game", shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage());
        AppPreferences prefs = AppPreferences.getInstance();
        // 2097152 B of memory plus 7000 + 3000 B of files is 2107152 B, and 2107152 / 1048576 =
        // 2.01, shown as 2.0MB. The total is stored in bytes.
        assertEquals("2.0MB", text(a, R.id.clean_data));
        assertEquals("2.0MB", prefs.getCleanedJunkSize());
        assertEquals(2097152 + 10000, prefs.getTotalCleanedSize());
        assertEquals(1, prefs.getCleanCount());
    }

    @Test
    public void backDuringTheScanAndOkStopsItAndShowsWhatWasFound() throws Exception {
        PssShadow.gate = new CountDownLatch(1);  // the memory scan waits, the other scanners go on
        try {
            CleanActivity a = open();
            // The tracker gathers each scanner's finds while the scan runs.
            TrashData found = TrashManager.getInstance().getScanner(false).getProgressTracker();
            // Waits until the memory scanner is held and the app cache finds are in, so the stop
            // lands mid-scan.
            waitFor(() -> PssShadow.held && found.getTrashes(TrashType.APP_CACHE) != null);
            // Robolectric caps the endless scan animation at one round, over by now; on a device it
            // loops until the scan ends
            ((LottieAnimationView) a.findViewById(R.id.scan_animation)).playAnimation();
            // Back asks for confirmation; OK stops the scan and lists what was found so far.
            a.onBackPressed();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, a.findViewById(R.id.lottie_layout).getVisibility());
            View list = a.findViewById(R.id.expandablaListView);
            waitFor(() -> row(list, "System cache") != null);
            assertEquals("3.9KB", sizeOf(row(list, "Obsolete APK files")));
            // App cache is left out of the list although its finds had reached the tracker.
            assertEquals(null, row(list, "App cache"));
        } finally {
            // Frees the held scanner and clears the gate even if an assert failed.
            PssShadow.gate.countDown();
            PssShadow.gate = null;
        }
        for (int i = 0; i < 10; i++) {  // released, the stopped scanners add nothing more
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // After 10 × 200 ms = 2 s of looper time, APP_TRASH_FILE is still null, so the stopped
        // scanners recorded nothing more.
        assertEquals(null, TrashManager.getInstance().getScanner(false).getProgressTracker().getTrashes(TrashType.APP_TRASH_FILE));
    }

    @Test
    public void aVisitWithinFiveMinutesOfACleanShowsTheStoredFigure() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setCleanedJunkSize("12.3MB");
        // 4 × 60 × 1000 = 240000 ms ago is inside five minutes, so the screen shows the stored
        // 12.3MB without scanning.
        prefs.setLastCleanTime(System.currentTimeMillis() - 4 * 60 * 1000);
        CleanActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.clean_finished_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.main_content).getVisibility());
        assertEquals("12.3MB", text(a, R.id.clean_data));

        // 5 × 60 × 1000 + 1000 = 301000 ms is one second past the window, so this visit scans,
        // which scanned() waits for.
        prefs.setLastCleanTime(System.currentTimeMillis() - 5 * 60 * 1000 - 1000);
        CleanActivity later = open();
        assertEquals(View.GONE, later.findViewById(R.id.clean_finished_layout).getVisibility());
        scanned(later);
    }

    @Test
    public void ruleLookupAsksTheStandInServerAndTheScanCompletes() throws Exception {
        write(new File(root, "someunknownapp/data/blob.bin"), 6000);  // a folder no local rule knows
        scanned(openFromHome());  // no rule server set: the lookup fails and the scan still completes
        Class<?> stub = Class.forName("RuleServer");  // stubs/RuleServer.java
        // Port 0 lets the system choose a free port; before is read after the first scan so only
        // the second scan's requests count.
        HttpServer server = (HttpServer) stub.getMethod("start", int.class).invoke(null, 0);
        AtomicInteger requests = (AtomicInteger) stub.getField("requests").get(null);
        int before = requests.get();
        try {
            // commit writes synchronously, so the next scan already reads the loopback URL of the
            // bound port.
            TrashCloudPrefs.getPrefs().edit().putString("server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
            CleanActivity a = scanned(openFromHome());
            assertTrue(requests.get() > before);
            // the stand-in knows no rule for the folder, so the list holds the local rules' finds
            assertEquals("14.6KB", sizeOf(row(a.findViewById(R.id.expandablaListView), "App cache")));
        } finally {
            // Stops the server even when an assert fails, releasing the port.
            server.stop(0);
        }
    }
}
