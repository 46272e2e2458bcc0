/*
 * Shows launchable apps in a selectable list. They are loaded through AppManager on a TaskExecutor
 * worker, then handed to the adapter on the UI thread, where the progress bar is hidden. The
 * adapter is attached while still empty, so the list shows nothing during loading.
 */
package com.master.booster.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.AppInfo;
import app.util.AppManager;
import app.util.AppSelectAdapter;
import app.util.BaseActivity;
import app.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class NotificationWhiteListActivity extends BaseActivity{
    private PackageManager packageManager;
    private AppSelectAdapter adapter;
    private ListView whiteListView;
    private ProgressBar progressBar;
    /**
     * Starts as an empty list so the field is never null, and is replaced by the worker's result.
     */
    private List<AppInfo> apps = new ArrayList<AppInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_white_list);
        setStatusBarColor2(getResources().getColor(R.color.colorWhite));
        // Captured before loadApps because the background task passes it to AppManager.
        packageManager = getPackageManager();
        initViews();
        loadApps();
    }

    private void initViews(){
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        whiteListView = (ListView) findViewById(R.id.notification_white_list);
    }

    private void loadApps(){
        adapter = new AppSelectAdapter(this);
        whiteListView.setAdapter(adapter);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; the result reaches the adapter only inside the UI task
                // posted below.
                apps = AppManager.getInstance(NotificationWhiteListActivity.this).loadLaunchableApps(NotificationWhiteListActivity.this, packageManager, true);
                TaskExecutor.postUi(new Runnable() {
                    @Override
                    public void run() {
                        // Hiding the progress bar and setting the apps happen together in one
                        // UI-thread step once loading is done.
                        progressBar.setVisibility(View.GONE);
                        adapter.setApps(apps);
                    }
                });
            }
        });
    }
}
