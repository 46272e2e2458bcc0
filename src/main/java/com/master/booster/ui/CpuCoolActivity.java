/*
 * Drives the CPU cooler screen through one shared boost manager. On create it either shows the
 * stored cooled result, or it registers as the manager's listener and asks for a scan. The scan
 * result arrives in onResult, which fills the app list with every heating app ticked. The cool
 * button hands the ticked processes back to the manager, and onProgress stores the outcome in
 * CoolerPrefs, then switches to the cooled view once the result card's animation has run. The
 * count of apps to kill reaches the card through the ValueHolder singleton, and the listener is
 * removed in onDestroy.
 */
package com.master.booster.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.view.RealTimeCurveView;
import com.master.booster.view.ResultCardLayout;
import com.master.booster.view.TopBarView;

import app.util.AppInfo;
import app.util.BaseActivity;
import app.util.CoolerController;
import app.util.CoolerPrefs;
import app.util.CpuTempManager;
import app.util.MemoryBoostManager;
import app.util.MemoryStatus;
import app.util.ProcessAdapter;
import app.util.ProcessInfo;
import app.util.TaskExecutor;
import app.util.TemperatureUtils;
import app.util.ValueHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * CPU cooler: shows the CPU temperature and its recent curve, lists the running apps that heat
 * the CPU, kills the selected ones and stores the cooling time, temperature and drop. Within five
 * minutes of a cool-down the cooled state is shown instead of a new scan.
 */
public class CpuCoolActivity extends BaseActivity implements View.OnClickListener,
        ProcessAdapter.SelectionListener, CoolerController.CoolerListener {

    private TopBarView topBar;
    private TextView temperatureText;
    private RealTimeCurveView curveView;
    private View contentLayout;
    private ProgressBar progressBar;
    private TextView appCountText;
    private ListView appList;
    private TextView coolButton;
    private FrameLayout coolingLayout;

    private List<ProcessInfo> processes = new ArrayList<>();
    /**
     * Row data and ticked package names. Both objects are handed to the adapter in initViews and
     * are afterwards only cleared and refilled in place, never reassigned; processes, by contrast,
     * is replaced on each scan result.
     */
    private List<AppInfo> apps = new ArrayList<>();
    private HashSet<String> selectedPackages = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cool);
        initViews();

        // A recent cool-down skips the scan entirely, so no listener is registered on this path.
        if (MemoryBoostManager.getInstance().isCooling()) {
            showCooled();
        } else {
            startScan();
        }

        // When opened from the app's notification, the activity clears that notification from the
        // shade.
        String from = getIntent().getStringExtra("from");
        if ("notification".equals(from)) {
            ((android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(10086);
        }
    }

    private void initViews() {
        topBar = (TopBarView) findViewById(R.id.topBarView);
        topBar.setTitle(getString(R.string.cpu_cooler));
        topBar.setAvoidShowInStatusBar();
        topBar.setWhiteTheme();

        temperatureText = (TextView) findViewById(R.id.temperatureTv);
        curveView = (RealTimeCurveView) findViewById(R.id.curveView);
        contentLayout = findViewById(R.id.contentLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        appCountText = (TextView) findViewById(R.id.appCountTv);
        appList = (ListView) findViewById(R.id.appListView);
        coolButton = (TextView) findViewById(R.id.coolBtn);
        coolingLayout = (FrameLayout) findViewById(R.id.coolingLayout);

        // Stays disabled until a scan result ticks at least one app, which enables it through
        // onSelectionChanged.
        coolButton.setEnabled(false);
        coolButton.setOnClickListener(this);
        ProcessAdapter adapter = new ProcessAdapter(this, getPackageManager(), selectedPackages, apps);
        adapter.setSelectionListener(this);
        appList.setAdapter(adapter);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /** Reads the temperature and collects the apps heating the CPU on the manager's worker. */
    private void startScan() {
        contentLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        MemoryBoostManager.getInstance().addListener(this);
        MemoryBoostManager.getInstance().setCoolingOptions(true, true);
    }

    @Override
    public void onResult(MemoryStatus status) {
        // The manager can deliver after the user has left, so views of a finishing activity are
        // not touched.
        if (isFinishing()) {
            return;
        }
        // The reading is refreshed before it is formatted, so the label shows the current value
        // rather than an earlier one.
        CpuTempManager.getInstance().updateTemperature();
        temperatureText.setText(TemperatureUtils.formatTemperature(this, CpuTempManager.getInstance().getTemperature()));
        curveView.start();

        processes = status.getProcesses();
        apps.clear();
        selectedPackages.clear();
        // Every process becomes a row and starts ticked. Rows are per process but ticks are per
        // package, so with 3 processes of which 2 share a package the count shows 3 while
        // onSelectionChanged receives 2.
        for (ProcessInfo info : processes) {
            AppInfo app = new AppInfo();
            app.packageName = info.packageName;
            app.appName = info.label;
            app.appIcon = info.icon;
            // not measured: the size is hidden
            app.memory = -1;
            apps.add(app);
            selectedPackages.add(info.packageName);
        }
        progressBar.setVisibility(View.GONE);
        appCountText.setText(apps.size() + "");
        ((ProcessAdapter) appList.getAdapter()).notifyDataSetChanged();
        // Called directly because the set was refilled here rather than through the adapter; it
        // enables the button when anything was found.
        onSelectionChanged(selectedPackages.size());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.coolBtn) {
            List<ProcessInfo> cleanList = new ArrayList<>();
            // Keeps scan order and drops unticked processes; every process of a ticked package is
            // included.
            for (ProcessInfo info : processes) {
                if (selectedPackages.contains(info.packageName)) {
                    cleanList.add(info);
                }
            }
            // With nothing ticked a toast is shown and the screen stays as it is.
            if (cleanList.isEmpty()) {
                Toast.makeText(this, R.string.please_choose_app, Toast.LENGTH_SHORT).show();
                return;
            }
            // Disabled so a second tap cannot submit the list again while the kill runs.
            coolButton.setEnabled(false);
            contentLayout.setVisibility(View.GONE);
            coolingLayout.setVisibility(View.VISIBLE);
            // one second of the countdown per app
            ValueHolder.getInstance().setValue(cleanList.size());
            // Hands the list to the manager, which kills the apps and reports back through
            // onProgress.
            MemoryBoostManager.getInstance().setSelectedAppItems(cleanList);
        }
    }

    /** Called once the selected apps are killed, with the drop and the temperature of the scan. */
    @Override
    public void onProgress(double drop, double temperature) {
        // Stored before the finishing check, so the result is kept even if the screen was closed
        // meanwhile. Rounding goes half up: a drop of 2.5 is stored as 3.
        CoolerPrefs.setTemperature((int) Math.round(temperature));
        CoolerPrefs.setTemperatureDrop((int) Math.round(drop));
        CoolerPrefs.setLastCoolTime(System.currentTimeMillis());
        if (isFinishing()) {
            return;
        }
        // The count set in onClick. For 4 apps the cooled view appears after 4 * 1000 + 1500 =
        // 5500 ms.
        int seconds = ValueHolder.getInstance().getValue();
        coolingLayout.addView(new ResultCardLayout(this));
        // the card counts down, shows the drop for a second and slides out in half a second
        TaskExecutor.postUiDelayed(new Runnable() {
            @Override
            public void run() {
                // The delay can outlive a back press, so the activity is checked again when it
                // fires.
                if (!isFinishing()) {
                    showCooled();
                }
            }
        }, seconds * 1000 + 1500);
    }

    /** The stored result: the temperature after cooling and the drop. */
    private void showCooled() {
        // Both the list and the cooling card are hidden, so this view works after a kill and
        // straight from onCreate alike.
        contentLayout.setVisibility(View.GONE);
        coolingLayout.setVisibility(View.GONE);
        int drop = CoolerPrefs.getTemperatureDrop();
        // The stored temperature is the one measured before cooling, so the drop is subtracted: 45
        // stored with a drop of 3 shows 42 in the chosen unit. Below, the drop is formatted as a
        // converted difference, and the unit is appended with a leading space inside the sentence
        // resource.
        temperatureText.setText(TemperatureUtils.formatTemperature(this, CoolerPrefs.getTemperature() - drop));
        View finishLayout = findViewById(R.id.coolFinishLayout);
        finishLayout.setVisibility(View.VISIBLE);
        ((TextView) finishLayout.findViewById(R.id.cooledTv)).setText(String.format(getString(R.string.cooler_temp_has_down),
                " " + TemperatureUtils.formatTemperatureDelta(this, drop) + TemperatureUtils.getTemperatureUnit(this)));
    }

    @Override
    public void onSelectionChanged(int count) {
        // Zero ticks disables cooling; any positive count enables it.
        coolButton.setEnabled(count > 0);
    }

    @Override
    public void onBackPressed() {
        // The broadcast goes out after super has handled the back press. Its action is the package
        // name followed directly by BACK_ACTION, with no separator.
        super.onBackPressed();
        Intent eventIntent = new Intent();
        eventIntent.setAction(getPackageName() + "BACK_ACTION");
        sendBroadcast(eventIntent);
    }

    @Override
    public void onDestroy() {
        // Unregistering stops the shared manager from calling into a destroyed activity, and the
        // curve is stopped before the views are torn down.
        MemoryBoostManager.getInstance().removeListener(this);
        curveView.stop();
        super.onDestroy();
    }
}
