/*
 * Tests the package-change path against a real leftover folder on primary storage. The end-to-end
 * test sends two removal broadcasts and runs each pending job through PackageChangeJobService by
 * hand. It then polls for the dialog that the worker thread starts, opens it and presses clean
 * until the folder is gone. The second test calls handlePackageChange directly, to check which
 * changes may open the dialog. Both tests depend on makeLeftover having created the folder and its
 * file.
 */
package com.master.booster.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.ui.TrashAppChangeDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.util.AppConstants;
import app.util.PackageChangeJobService;
import app.util.SizeFormatter2;

@RunWith(RobolectricTestRunner.class)
public class PackageChangeReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File folder;

    /** Primary storage holding the folder the rule database names for com.example.leftover. */
    @Before
    public void makeLeftover() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // Registers a mounted primary volume so that storage queries during the scan see this
        // directory.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", storage, "storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        folder = new File(storage, "leftover_test");
        // mkdirs returns false if the folder already exists, so a leftover from an earlier run
        // fails the setup.
        assertTrue(folder.mkdirs());
        FileOutputStream out = new FileOutputStream(new File(folder, "data.bin"));
        // 5000 bytes, so the dialog's size text must contain SizeFormatter2.formatBytes(5000).
        out.write(new byte[5000]);
        out.close();
    }

    @Test
    public void removedAppLeftoverIsOfferedAndCleaned() throws Exception {
        // a second change right after the first does not cancel the first one's job
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.leftover")));
        // The unknown package's job finds nothing to offer, so the only dialog started comes from
        // the first removal.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.unknown")));
        // Idling delivers the queued broadcasts, which schedule the jobs.
        shadowOf(Looper.getMainLooper()).idle();
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(2, jobs.size());
        PackageChangeJobService service = Robolectric.buildService(PackageChangeJobService.class).create().get();
        for (JobInfo job : jobs) {
            // JobParameters has no public constructor, so one is built reflectively. Only the job
            // id and both extras bundles are copied from the pending job; the rest are null, 0 or
            // false. The argument list must match the constructor of the platform version the test
            // runs on.
            JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                    from(IBinder.class, null), from(String.class, null), from(int.class, job.getId()),
                    from(PersistableBundle.class, job.getExtras()), from(Bundle.class, job.getTransientExtras()),
                    from(ClipData.class, null), from(int.class, 0), from(boolean.class, false), from(boolean.class, false),
                    from(boolean.class, false), from(Uri[].class, null), from(String[].class, null), from(Network.class, null));
            // true tells the scheduler the work goes on asynchronously after onStartJob returns.
            assertTrue(service.onStartJob(params));
        }

        Intent dialogIntent = null;
        // The scan runs on another thread, so the test sleeps in real time and idles the main
        // looper for up to 500 × 20 ms = 10 s.
        for (int i = 0; i < 500 && dialogIntent == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            dialogIntent = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(TrashAppChangeDialog.class.getName(), dialogIntent.getComponent().getClassName());
        TrashAppChangeDialog dialog = Robolectric.buildActivity(TrashAppChangeDialog.class, dialogIntent).setup().get();
        String message = ((TextView) dialog.findViewById(R.id.trash_clean_apk_msg)).getText().toString();
        // The message is passed as the failure text, so a mismatch shows what the dialog said.
        assertTrue(message, message.contains("Leftover Example") && message.contains(SizeFormatter2.formatBytes(5000)));

        dialog.findViewById(R.id.trash_clean_dialog_clean).performClick();
        // Deletion is also asynchronous; the test waits up to 250 × 20 ms = 5 s for the folder to
        // disappear.
        for (int i = 0; i < 250 && folder.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(folder.exists());
    }

    /** Only the removal (not an update) of an app the rule database knows, with its folder present, is offered. */
    @Test
    public void onlyRealRemovalsWithLeftoversOpenTheDialog() {
        // An update step, an install and two removals whose scans find nothing: none of the four
        // may start an activity.
        handle(Intent.ACTION_PACKAGE_REMOVED, "com.example.leftover", true);
        handle(Intent.ACTION_PACKAGE_ADDED, "com.example.leftover", false);
        handle(Intent.ACTION_PACKAGE_REMOVED, "com.tencent.mobileqq", false);
        handle(Intent.ACTION_PACKAGE_REMOVED, "com.example.unknown", false);
        assertNull(shadowOf(app).getNextStartedActivity());
        handle(Intent.ACTION_PACKAGE_REMOVED, "com.example.leftover", false);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        // The first offered path is the folder made in makeLeftover.
        assertEquals(folder.getAbsolutePath(), dialog.getStringArrayListExtra(TrashAppChangeDialog.EXTRA_FILE_PATHS).get(0));
    }

    private void handle(String action, String pkg, boolean replacing) {
        // Wraps the broadcast as onReceive does but skips scheduling, so the handling runs
        // synchronously on the test thread.
        Intent broadcast = new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing);
        PackageChangeReceiver.handlePackageChange(app,
                new Intent(AppConstants.ACTION_PKG_CHANGE).putExtra(AppConstants.EXTRA_INTENT_KEY, broadcast));
    }
}
