/*
 * Turns package install and removal broadcasts into work done off the main thread. onReceive wraps
 * the broadcast in an ACTION_PKG_CHANGE intent. On API 26+ it schedules a job that carries the
 * wrapper in transient extras; below that it runs handlePackageChange on TaskExecutor.
 * handlePackageChange unwraps the broadcast and passes installs to PackageRetainedMonitor. For a
 * real removal it scans for leftover directories and starts the dialog with their paths and clean
 * flags. The static job counter is shared by every receiver instance.
 */
package com.master.booster.receiver;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.master.booster.ui.TrashAppChangeDialog;

import app.util.AppConstants;
import app.util.PackageChangeJobService;
import app.util.PackageRetainedMonitor;
import app.util.ScanResult2;
import app.util.TaskExecutor;
import app.util.TrashManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives package installs and removals and hands them to PackageChangeJobService (API 26+) or to a
 * worker thread; a removed app's leftover folders are then offered for cleaning in TrashAppChangeDialog.
 */
public class PackageChangeReceiver extends BroadcastReceiver {
    /**
     * Base job id: successive changes get 10010, 10011, 10012 and so on, as jobCount grows.
     */
    private static final int JOB_ID = 10010;
    /** Each change gets an id of its own, as scheduling a used id again cancels the job under it. */
    private static int jobCount;

    /**
     * From API 26 package broadcasts no longer reach manifest receivers, so the app registers this one
     * at run time as well.
     */
    public static void register(Context context) {
        // Below API 26 this method registers nothing.
        if (Build.VERSION.SDK_INT >= 26) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            context.registerReceiver(new PackageChangeReceiver(), filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast travels as an extra, so both branches hand handlePackageChange the same
        // wrapper shape.
        final Intent work = new Intent(AppConstants.ACTION_PKG_CHANGE).putExtra(AppConstants.EXTRA_INTENT_KEY, intent);
        if (Build.VERSION.SDK_INT >= 26) {
            Bundle extras = new Bundle();
            extras.putParcelable(AppConstants.INTENT_PARAMS_KEY, work);
            // An override deadline of 0 makes the job due at once. The intent goes in transient
            // extras because a Parcelable cannot be put in the persistable extras.
            JobInfo job = new JobInfo.Builder(JOB_ID + jobCount++, new ComponentName(context, PackageChangeJobService.class))
                    .setTransientExtras(extras)
                    .setOverrideDeadline(0)
                    .build();
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
        } else {
            // The runnable keeps the application context, which outlives this onReceive call.
            final Context appContext = context.getApplicationContext();
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    handlePackageChange(appContext, work);
                }
            });
        }
    }

    /**
     * Runs off the UI thread with the ACTION_PKG_CHANGE intent that wraps the package broadcast.
     */
    public static void handlePackageChange(Context context, Intent intent) {
        Intent change = intent.getParcelableExtra(AppConstants.EXTRA_INTENT_KEY);
        // A missing wrapped broadcast or a broadcast without a data URI ends the handling here.
        Uri data = change == null ? null : change.getData();
        if (data == null) {
            return;
        }
        // For "package:com.example.app" this yields "com.example.app".
        String pkg = data.getSchemeSpecificPart();
        boolean replacing = change.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (Intent.ACTION_PACKAGE_ADDED.equals(change.getAction())) {
            PackageRetainedMonitor.onPackageAdded(pkg, replacing);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(change.getAction()) && !replacing) {
            List<ScanResult2> leftovers = TrashManager.getInstance().scanDirectories(pkg);
            // A null or empty scan result means there is nothing to offer, so no dialog is
            // started.
            if (leftovers == null || leftovers.isEmpty()) {
                return;
            }
            ArrayList<String> paths = new ArrayList<>();
            ArrayList<Integer> suggestClean = new ArrayList<>();
            // paths and suggestClean are parallel: index i of each describes the same leftover.
            for (ScanResult2 leftover : leftovers) {
                paths.add(leftover.path);
                suggestClean.add(leftover.cleanFlag);
            }
            // The app name comes from the first result. FLAG_ACTIVITY_NEW_TASK is needed because
            // the start comes from a non-activity context.
            Intent dialog = new Intent(context, TrashAppChangeDialog.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(TrashAppChangeDialog.EXTRA_APP_NAME, leftovers.get(0).appName)
                    .putExtra(TrashAppChangeDialog.EXTRA_PKG_NAME, pkg)
                    .putStringArrayListExtra(TrashAppChangeDialog.EXTRA_FILE_PATHS, paths)
                    .putIntegerArrayListExtra(TrashAppChangeDialog.EXTRA_SUGGEST_CLEAN, suggestClean)
                    .putExtra(TrashAppChangeDialog.EXTRA_FROM_INSTALL, false);
            context.startActivity(dialog);
        }
    }
}
