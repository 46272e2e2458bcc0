/*
 * Scans running apps, lets the user choose which to stop, plays a boost animation, then kills the
 * chosen processes and records the results in AppPreferences. onCreate calls init directly when
 * usage access is granted. Otherwise it opens the usage-access settings screen, and
 * onActivityResult either resumes init or finishes. init decides whether a scan is due. startScan
 * loads the app list on a background thread and posts the result to the UI thread, where
 * showScanResult or showBoostFinished takes over. selectedApps, keyed by package name, is shared
 * by the scan, the adapter's row clicks, the boost button and finishBoost, which copies it into
 * cleanList before killing processes after a fixed delay.
 */
package com.master.booster.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.view.TopBarView;

import app.util.AppInfo;
import app.util.AppManager;
import app.util.AppPreferences;
import app.util.BaseActivity;
import app.util.MemoryInfo;
import app.util.ProcessAdapter;
import app.util.RuntimeFlags;
import app.util.SizeFormatter2;
import app.util.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The activity is the selection listener of its own AppAdapter, so checking or unchecking rows
 * enables or disables the boost button according to the selection count.
 */
public class PhoneBoostActivity extends BaseActivity implements View.OnClickListener, ProcessAdapter.SelectionListener {

    private static final String TAG4 = PhoneBoostActivity.class.getSimpleName();

    /**
     * onCreate reads this boolean extra and treats it as true when it is absent.
     */
    public static final String EXTRA_SHOW_SCAN_ANIMATION = "show_scan_animation";

    /**
     * This code is passed to startActivityForResult for the usage-access settings screen.
     * onActivityResult does not compare it; it re-tests the permission directly instead.
     */
    private final int USAGE_ACCESS_REQUEST_CODE = 256;

    private TopBarView topBar;
    private View scanLayout;
    private View contentLayout;
    private LottieAnimationView scanAnimation;
    private View boostAnimLayout;
    private LottieAnimationView boostAnimation;
    private LayoutInflater inflater;
    private ListView appList;
    private AppAdapter appAdapter;
    private TextView boostButton;
    private TextView appCountText;
    private TextView memoryUsedText;
    private View appUsageLayout;
    private ProgressBar progressBar;

    private boolean scanNeeded;

    /**
     * The scan thread fills this from MemoryInfo.getMemoryTotals. animateSummary adds index 0 to
     * the apps' memory and formats index 1 as the total, passing both to formatKilobytes.
     */
    private int[] memoryTotals = new int[]{0, 0};
    /**
     * A scan puts every non-excluded app here, so those rows start checked, and removes excluded
     * packages, so those rows start unchecked even though they still appear in the list.
     */
    private HashMap<String, AppInfo> selectedApps = new HashMap<>();
    private List<AppInfo> runningApps = new ArrayList<>();
    /**
     * finishBoost takes this snapshot of the selection before the delay, and the delayed task
     * builds its kill list from it.
     */
    private List<AppInfo> cleanList = new ArrayList<>();
    private Set<String> excludedPackages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_boost);
        // Read before init, whose initViews chooses by it between the scan animation and the list.
        showScanAnimation = getIntent().getBooleanExtra(EXTRA_SHOW_SCAN_ANIMATION, true);

        // Without usage access, the settings screen opens at once and the guide dialog is posted
        // 300 ms later. init then waits for onActivityResult.
        if (AppManager.getInstance(this).isUsageAccessGranted(this)) {
            init();
        } else {
            TaskExecutor.postUiDelayed(new Runnable() {
                @Override
                public void run() {
                    GuideDialogActivity.showUsagePermissionGuide(PhoneBoostActivity.this);
                }
            }, 300);
            startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), USAGE_ACCESS_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the settings screen re-checks the permission. If it is granted, the scan
        // animation is forced on and init runs after 100 ms; if it is refused, the activity
        // closes.
        if (AppManager.getInstance(PhoneBoostActivity.this).isUsageAccessGranted(PhoneBoostActivity.this)) {
            showScanAnimation = true;
            TaskExecutor.postUiDelayed(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            }, 100);
        }else{
            finish();
        }
    }

    private void init(){
        inflater = LayoutInflater.from(getApplicationContext());

        // no new scan within five minutes of the last one
        long lastScanTime = AppPreferences.getInstance().getLastScanTime();
        // For example, a last scan 3 minutes ago gives 180000 ms, which is under 300000, so no
        // scan runs and initViews shows the finished panel.
        if (System.currentTimeMillis() - lastScanTime < 5 * 60 * 1000) {
            scanNeeded = false;
        } else {
            scanNeeded = true;
            // init runs on the UI thread and the scan result arrives through postUi, so the posted
            // code can only run after initViews below has assigned the views it touches.
            startScan();
        }

        initViews();

        String from = getIntent().getStringExtra("from");
        if (from != null) {
            if (from.equals("notification")) cancelNotification();
        }
    }

    private boolean showScanAnimation = true;

    /**
     * This cancels the notification posted under this fixed id. It is called only when the "from"
     * extra equals "notification".
     */
    private void cancelNotification() {
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(10086);
    }

    private void initViews() {
        topBar = (TopBarView) findViewById(R.id.topBarView);
        topBar.setTitle(this.getResources().getString(R.string.phone_boost));
        topBar.setAvoidShowInStatusBar();
        topBar.setBlackTheme();

        scanLayout = findViewById(R.id.scanLayout);
        contentLayout = findViewById(R.id.contentLayout);
        appList = (ListView) findViewById(R.id.appListView);
        boostButton = (TextView) findViewById(R.id.boostBtn);
        boostAnimLayout = findViewById(R.id.boostAnimLayout);
        boostAnimation = (LottieAnimationView) findViewById(R.id.boostAnimView);
        appUsageLayout = findViewById(R.id.appUsageLayout);
        appCountText = (TextView) findViewById(R.id.appCountTv);
        memoryUsedText = (TextView) findViewById(R.id.memoryUsedTv);
        scanAnimation = (LottieAnimationView) findViewById(R.id.scanAnimView);

        // The button stays disabled until showScanResult enables it or the selection listener
        // reports a non-zero count.
        boostButton.setEnabled(false);

        appAdapter = new AppAdapter();
        appAdapter.setListener(this);
        appList.setAdapter(appAdapter);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // There are three states. When no scan is due, the content and the finished panel are
        // shown. When a scan is due with the animation, the looping scan animation and an empty
        // list are shown. When a scan is due without the animation, the content area is shown
        // directly while the scan runs.
        if (!scanNeeded) {
            scanLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            showBoostFinished();
        } else if (showScanAnimation) {
            runningApps.clear();
            appAdapter.notifyDataSetChanged();
            topBar.setBlackTheme();
            scanLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);

            // The animation loops until showScanResult pauses it; the listener added below has
            // only empty callbacks.
            scanAnimation.setRepeatMode(ValueAnimator.RESTART);
            scanAnimation.setRepeatCount(ValueAnimator.INFINITE);
            scanAnimation.playAnimation();
            scanAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        } else {
            setStatusBarColor2(getResources().getColor(R.color.colorWhite));
            scanLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * The lock is held only while the task is handed off; the background work itself runs outside
     * it. runningApps is replaced on the UI thread, after initViews has cleared the old list, so
     * later locking on the field would use a different object.
     */
    private void startScan() {
        synchronized (runningApps) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // This runs on the executor thread, so excludedPackages, memoryTotals and
                    // selectedApps are written off the UI thread before the result is posted back.
                    excludedPackages = AppPreferences.getInstance().getExcludedPackages();
                    memoryTotals = MemoryInfo.getMemoryTotals();
                    final List<AppInfo> loaded = AppManager.getInstance(PhoneBoostActivity.this).loadRunningAppList(getApplicationContext());
                    for (AppInfo appInfo : loaded) {
                        if (excludedPackages.contains(appInfo.packageName)) {
                            selectedApps.remove(appInfo.packageName);
                            continue;
                        }
                        selectedApps.put(appInfo.packageName, appInfo);
                    }
                    TaskExecutor.postUi(new Runnable() {
                        @Override
                        public void run() {
                            // Replacing the reference, instead of filling the old list, means the
                            // adapter reads the new list on its next notifyDataSetChanged. An
                            // empty result skips the list and goes straight to the finished panel.
                            runningApps = loaded;
                            if (runningApps == null || runningApps.size() == 0) {
                                showBoostFinished();
                            } else {
                                showScanResult();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * This swaps the scan animation for the content area, enables the boost button and refreshes
     * the list from the runningApps just assigned.
     */
    private void showScanResult() {
        scanAnimation.pauseAnimation();
        scanLayout.setVisibility(View.GONE);
        topBar.setWhiteTheme();
        contentLayout.setVisibility(View.VISIBLE);
        boostButton.setEnabled(true);
        boostButton.setOnClickListener(this);
        progressBar.setVisibility(View.GONE);
        appAdapter.notifyDataSetChanged();
        animateSummary();
    }

    private void animateSummary() {
        appCountText.setText(runningApps.size() + "");
        String totalMemory = SizeFormatter2.formatKilobytes(memoryTotals[1]);
        // For example, apps using 100000 and 50000 plus a memoryTotals[0] of 800000 give 950000,
        // which is shown against the formatted memoryTotals[1].
        int memoryNeedClean = 0;
        for (AppInfo appInfo : runningApps) {
            memoryNeedClean += appInfo.memory;
        }

        memoryNeedClean+=memoryTotals[0];

        // When no scan was due, the amount cleaned last time is subtracted from the figure.
        if (!scanNeeded) {
            int previousCleanData = AppPreferences.getInstance().getPreviousCleaned();
            memoryNeedClean -= previousCleanData;
        }

        String memoryNeedCleanStr = SizeFormatter2.formatKilobytes(memoryNeedClean);
        memoryUsedText.setText(memoryNeedCleanStr+" / "+totalMemory);

        // Scales X from 1 to 0 about the centre with Y fixed; no alpha change is
        // involved.
        final ScaleAnimation shrinkOut = new ScaleAnimation(1F, 0F, 1F, 1F,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        shrinkOut.setDuration(600);


        final ScaleAnimation expandIn = new ScaleAnimation(0F, 1F, 1F, 1F,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        expandIn.setDuration(600);

        shrinkOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The expand half is skipped if the activity is already closing.
                if(isFinishing()){
                    return;
                }
                appUsageLayout.setAnimation(expandIn);
                expandIn.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        appUsageLayout.setAnimation(shrinkOut);
        shrinkOut.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.boostBtn:
                // Disabling first blocks repeat taps. When the selection is empty, startBoost only
                // shows a toast, and the button stays disabled until the selection changes.
                boostButton.setEnabled(false);
                startBoost();
                // finishBoost adds this figure to the running total.
                AppPreferences.getInstance().setCleanedMemory(calculateCleanedMemory());
                AppPreferences.getInstance().setSelectedCount(selectedApps.size());
                break;
            case R.id.main_title_left_button:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling, this broadcasts an action built from the package name to
        // any receiver registered for it.
        super.onBackPressed();
        Intent eventIntent = new Intent();
        eventIntent.setAction(getPackageName() + "BACK_ACTION");
        sendBroadcast(eventIntent);
    }

    private void startBoost() {
        // The flag is cleared before the empty check, so even a refused boost makes later code
        // treat the scan as done.
        scanNeeded = false;

        if (selectedApps.size() == 0) {
            Toast.makeText(this, R.string.please_choose_app, Toast.LENGTH_SHORT).show();
            return;
        }

        animateListOut();
    }

    private void animateListOut() {
        // The item-delete layout animation plays over the list, and its end calls finishBoost
        // unless the activity is finishing.
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(PhoneBoostActivity.this, R.anim.listview_itemdelete_anim);
        appList.setLayoutAnimation(animation);

        appList.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animations) {
                // The list is emptied as the item animation starts; finishBoost builds the kill
                // list from the selection.
                runningApps.clear();
                appAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(isFinishing()){
                    return;
                }
                topBar.setBlackTheme();
                finishBoost();
            }

            @Override
            public void onAnimationRepeat(Animation animations) {
            }
        });
        appList.startLayoutAnimation();
    }

    /**
     * This fades the content out and the boost animation in, then snapshots the selection. After
     * 3500 ms it broadcasts the clean action, updates the totals, the counter and the timestamps,
     * shows the finished panel and kills the snapshot's packages.
     */
    private void finishBoost() {
        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        contentLayout.setAnimation(fadeOut);
        fadeOut.start();
        // The visibility becomes GONE at once rather than when the fade ends.
        contentLayout.setVisibility(View.GONE);

        Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        boostAnimation.setAnimation(fadeIn);
        fadeIn.start();

        boostAnimLayout.setVisibility(View.VISIBLE);

        boostAnimation.loop(true);
        boostAnimation.playAnimation();

        String packageName;

        Iterator<String> iterator = selectedApps.keySet().iterator();

        // runningApps was already cleared when the list animation started, so the selection map is
        // the only source for the kill list.
        cleanList.clear();
        while (iterator.hasNext()) {
            packageName = iterator.next();
            cleanList.add(selectedApps.get(packageName));
        }


        TaskExecutor.postUiDelayed(new Runnable() {
            @Override
            public void run() {
                Intent eventIntent = new Intent();
                eventIntent.setAction("master.app.boostmaster.clean");
                sendBroadcast(eventIntent);

                //accumulate total cleaned data
                long totalCleaned = AppPreferences.getInstance(PhoneBoostActivity.this).getTotalCleaned();
                // The pending figure is multiplied by 1024 before it is added; for example, 300
                // adds 307200.
                totalCleaned += (AppPreferences.getInstance(PhoneBoostActivity.this).getPendingCleanedMb() * 1024L);
                AppPreferences.getInstance(PhoneBoostActivity.this).setTotalCleaned(totalCleaned);

                //set booster count
                int boostCount = AppPreferences.getInstance().getBoostCount();
                boostCount++;
                AppPreferences.getInstance().setBoostCount(boostCount);

                //set last boost and scan time
                AppPreferences.getInstance().setLastBoostTime(System.currentTimeMillis());
                // Storing the scan time here makes init skip scanning for the next five minutes.
                AppPreferences.getInstance().setLastScanTime(System.currentTimeMillis());
                boostAnimation.pauseAnimation();
                boostAnimLayout.setVisibility(View.GONE);
                showBoostFinished();
                List<String> killList = new ArrayList<>();
                for (AppInfo appInfo : cleanList) {
                    killList.add(appInfo.packageName);
                }
                // The processes are killed last, after the finished panel is already showing.
                MemoryInfo.cleanProcesses(PhoneBoostActivity.this,killList);
            }
        }, 3500);
    }

    /**
     * This shows the finished panel with the boosted count from AppPreferences and plays its
     * animation. It is used both when no scan was due and after a boost.
     */
    private void showBoostFinished() {
        topBar.setWhiteTheme();
        setStatusBarColor2(getResources().getColor(R.color.color_phone_boost_finish_bg));
        View view = findViewById(R.id.boostFinishLayout);
        view.setVisibility(View.VISIBLE);

        TextView boosted = ((TextView) view.findViewById(R.id.boosted));
        boosted.setText(String.format("%d %s", AppPreferences.getInstance(PhoneBoostActivity.this).getBoostedCount(), this.getResources().getString(R.string.apps)));

        LottieAnimationView finishView = (LottieAnimationView) view.findViewById(R.id.finishAnimView);

        finishView.playAnimation();
    }

    /**
     * The adapter's row click handler calls this with the new size of selectedApps.
     */
    @Override
    public void onSelectionChanged(int count) {
        if (count == 0) {
            boostButton.setEnabled(false);
        } else {
            boostButton.setEnabled(true);
        }
    }

    /**
     * The adapter reads the outer runningApps field on every call, so it sees whichever list
     * startScan last assigned. Each row's checkbox image comes from selectedApps.
     */
    class AppAdapter extends BaseAdapter {

        ProcessAdapter.SelectionListener listener;

        private AppAdapter() {
        }

        public ProcessAdapter.SelectionListener getListener() {
            return listener;
        }

        public void setListener(ProcessAdapter.SelectionListener l) {
            this.listener = l;
        }

        @Override
        public int getCount() {
            return runningApps.size();
        }

        @Override
        public Object getItem(int i) {
            return runningApps.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Positions double as ids.
            return i;
        }


        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            AppInfo info;
            // Rows are recycled, with their child views cached in a ViewHolder stored as the
            // view's tag.
            if (view == null) {
                view = inflater.inflate(R.layout.item_phone_boost, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.appIconIv);
                holder.name = (TextView) view.findViewById(R.id.appNameTv);
                holder.size = (TextView) view.findViewById(R.id.sizeTv);
                holder.checkBox = (ImageView) view.findViewById(R.id.checkIv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (RuntimeFlags.enabled) {
                Log.d(TAG4, "processName:" + (info = runningApps.get(i)).packageName + ",mCheckedSet.contains:" + selectedApps.containsKey(info.packageName));
            }
            info = runningApps.get(i);
            holder.icon.setImageDrawable(info.appIcon);
            holder.name.setText(info.appName);
            long memoryUsage = info.memory;

            // A memory value of exactly -1 hides the size text, although the text is still set
            // below.
            if (info.memory == -1) {
                holder.size.setVisibility(View.GONE);
            } else {
                holder.size.setVisibility(View.VISIBLE);
            }
            // unknown usage is shown as a random size
            if (memoryUsage < 0) {
                // The random value falls between 1024 and 6023 and is multiplied by 1024 before
                // being formatted as bytes.
                memoryUsage = (long) (Math.random() * 5000 + 1024);
            }
            String size = SizeFormatter2.formatBytes(memoryUsage * 1024);
            holder.size.setText(size);
            if (selectedApps.containsKey(info.packageName)) {
                holder.checkBox.setImageResource(R.drawable.ic_check_box_checked_blue);
            } else {
                holder.checkBox.setImageResource(R.drawable.ic_check_box_unchecked_blue);
            }

            final ViewHolder clickHolder = holder;
            final AppInfo appInfo = info;
            // A new listener is attached on every bind, so it captures the current row's app and
            // holder even when the view is recycled.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedApps.containsKey(appInfo.packageName)) {
                        selectedApps.remove(appInfo.packageName);
                        clickHolder.checkBox.setImageResource(R.drawable.ic_check_box_unchecked_blue);
                    } else {
                        selectedApps.put(appInfo.packageName, appInfo);
                        clickHolder.checkBox.setImageResource(R.drawable.ic_check_box_checked_blue);
                    }
                    // listener must be set before any click; initViews sets it to the activity.
                    listener.onSelectionChanged(selectedApps.size());
                }
            });
            return view;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
            TextView size;
            ImageView checkBox;
        }
    }

    /**
     * This sums the memory of listed apps that are selected. It is called from onClick right after
     * startBoost, while runningApps is still populated, because clearing waits for the list
     * animation to start.
     */
    private int calculateCleanedMemory() {
        int cleanedMemory = 0;
        for (AppInfo info : runningApps) {
            if (selectedApps.containsKey(info.packageName)) {
                cleanedMemory += info.memory;
            }

            if (RuntimeFlags.enabled) {
                Log.d(TAG4, "info.packageName:" + info.packageName + ",memory:" + info.memory + ",cancleanMem:" + cleanedMemory);
            }
        }
        if (RuntimeFlags.enabled) {
            Log.d(TAG4, ",cancleanMem:" + cleanedMemory);
        }
        // nothing measured: report a random amount instead
        return cleanedMemory == 0 ? (int) (1024 * ((Math.random() * 50) + 20)) : cleanedMemory;
    }
}
