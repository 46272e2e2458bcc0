/*
 * Runs a junk scan over four groups (memory, app cache, system cache, unused APKs), shows a
 * counting-up total while it runs, then lists what was found in an expandable list and, on the
 * clean button, hands every child item to the scan controller while a timed count-up plays before
 * a finished screen. onCreate checks storage permissions, and initData must run before initViews,
 * because initViews uses scanManager and the state arrays that initData builds. Scan callbacks
 * (onScanProgress, onItemScanned, onScanFinished, onScanCancelled) post their UI work through
 * TaskExecutor; finishScan fills the groups from the tracker and rebuilds the adapter. The group
 * list, per-group ToggleState list, selection map, child sizes and checkedStates grid are shared
 * by reference with every JunkAdapter built here.
 */
package com.master.booster.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.view.TopBarView;

import app.util.AppPreferences;
import app.util.BaseActivity;
import app.util.CacheTrashGroup;
import app.util.JunkAdapter;
import app.util.MainPageFragment;
import app.util.MemoryTrashGroup;
import app.util.PermissionDenied;
import app.util.PermissionHelper;
import app.util.RuntimeFlags;
import app.util.ScanListener;
import app.util.ScanObserver;
import app.util.SizeFormatter2;
import app.util.SystemCacheTrashGroup;
import app.util.TaskExecutor;
import app.util.ToggleState;
import app.util.TrashData;
import app.util.TrashGroup;
import app.util.TrashItem;
import app.util.TrashManager;
import app.util.TrashProgress;
import app.util.TrashQuickHandler;
import app.util.TrashType;
import app.util.UselessApkGroup;

import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own click listener, as the adapter's group-change callback, and as the observer
 * and listener passed to startScan and clean.
 */
public class CleanActivity extends BaseActivity implements View.OnClickListener, JunkAdapter.JunkAdapterListener,
        ScanObserver, ScanListener {
    private static final String TAG = "CleanActivity";
    private static DecimalFormat sizeFormat = new DecimalFormat("###");
    /**
     * Order is fixed by initData as memory, cache, system cache, unused APK; the indices 0 to 3
     * used in onItemScanned and the rows of checkedStates depend on this order.
     */
    private List<TrashGroup> junkGroups = new ArrayList<>();
    /**
     * Holds one ToggleState per group at the same index; onItemScanned enables a group and stores
     * its size through setTimestamp.
     */
    private ArrayList<ToggleState> junkGroupInfos;
    /**
     * Keyed by group index; initData sets every index to true.
     */
    private HashMap<Integer, Boolean> groupSelected;
    private TrashManager scanManager;
    private ArrayList<Long> childSizes;
    /**
     * Rows are groups and columns are children; finishScan copies each TrashItem's isSelected into
     * it before the adapter is installed.
     */
    private boolean[][] checkedStates;
    private LayoutInflater inflater;
    private RelativeLayout mainContent;
    private ExpandableListView junkListView;
    private TextView cleanButton;
    private int appBarHeight;
    /**
     * Controller returned by startScan; later used to clean, to stop the scan from the cancel
     * dialog and to read the progress tracker.
     */
    private TrashQuickHandler scanController;
    /**
     * Replaced several times (initViews, onItemScanned, finishScan); the click handler and
     * onGroupChanged read whichever instance was assigned last.
     */
    private JunkAdapter adapter;
    /**
     * The cleaning count-up runs for cleanDuration + 800 ms, so 3800 ms with this value.
     */
    private int cleanDuration = 3000;
    private boolean scanStopped = false;
    private AppPreferences preferences;
    private TopBarView topBar;
    private LottieAnimationView scanAnimation, cleanAnimation;
    /**
     * Running sum of all APP_CACHE reports, shown as the system-cache group's size.
     */
    private long tempFileSize;
    private long scannedSize = 0;
    private TextView cleanSizeText, trashSizeText;
    private String sizeUnit;
    /**
     * totalTrashSize is captured when clean is pressed and later added to the stored lifetime
     * total; displayedSize is the last size handed to updateTrashProgress; latestScanSize is the
     * newest size reported by the scan.
     */
    private long totalTrashSize, displayedSize, latestScanSize;
    private ConstraintLayout cleanLayout, lottieLayout;
    private ValueAnimator cleanAnimator;
    /**
     * Starts as a zero-size progress so the count-up chain has a value to read before the first
     * report arrives.
     */
    private TrashProgress lastProgress = new TrashProgress("", 0L, 0), currentProgress;
    private View finishedLayout;

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean);
        preferences = AppPreferences.getInstance();
        // Both storage permissions must be granted to set up now; otherwise, on API 23 and later,
        // a request with code 100 is made and setup waits for onRequestPermissionsResult.
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                &&
                PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            initData();
            initViews();
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                PermissionHelper.with(this)
                        .requestCode(100)
                        .permissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .request();
            }
        }
        // The null check is needed because a normal launch carries no "from" extra; only the value
        // "notification" dismisses the notification.
        String from = getIntent().getStringExtra("from");
        if (from!=null&&from.equals("notification")){
            cancelNotification();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Lets PermissionHelper dispatch the result; onPermissionDenied carries the matching
        // @PermissionDenied annotation for request code 100.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // Both branches call initData and initViews, so the screen is built and the scan started
        // whatever the grant result was.
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                &&
                PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            initData();
            initViews();
        } else {
            initData();
            initViews();
        }
    }

    @PermissionDenied(requestCode = 100)
    public void onPermissionDenied() {
        finish();
        Toast.makeText(this, getString(R.string.toast_permission), Toast.LENGTH_LONG).show();
    }

    /**
     * Removes the notification posted under this fixed id, so opening from it clears it.
     */
    private void cancelNotification(){
        NotificationManager nManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        nManager.cancel(10086);
    }

    private void initViews() {
        inflater = LayoutInflater.from(getApplicationContext());
        long scanTime = preferences.getLastCleanTime();
        long currentTime = System.currentTimeMillis();
        mainContent = findViewById(R.id.main_content);
        lottieLayout = findViewById(R.id.lottie_layout);
        scanAnimation = findViewById(R.id.scan_animation);
        cleanLayout = findViewById(R.id.clean_layout);
        topBar = findViewById(R.id.topBarView);
        topBar.setTitle(getResources().getString(R.string.junk_files));
        topBar.setAvoidShowInStatusBar();
        topBar.setBlackTheme();
        finishedLayout = findViewById(R.id.clean_finished_layout);
        // A clean within the last five minutes (5 * 60 * 1000 = 300000 ms) skips the scan: with
        // the last clean 120000 ms ago, 120000 < 300000, so the finished screen is shown and no
        // scan starts.
        if (currentTime - scanTime < 5 * 60 * 1000) {
            topBar.setWhiteTheme();
            mainContent.setVisibility(View.GONE);
            showFinishedState();
        } else {
            // The looping scan animation doubles as the "scan in progress" signal: onScanProgress
            // and onBackPressed both test scanAnimation.isAnimating().
            scanAnimation.playAnimation();
            scanAnimation.loop(true);
            scanAnimation.setSpeed(0.6f);
            trashSizeText = mainContent.findViewById(R.id.trash_size);
            final TextView scanningTrash = findViewById(R.id.scanning_trash);
            // Fades the "scanning" text through three colours once over 7000 ms; it does not
            // repeat.
            ValueAnimator scanningTrashColorAnim = ValueAnimator.ofObject(new ArgbEvaluator(),
                    getResources().getColor(R.color.colorCleanAnim1),
                    getResources().getColor(R.color.colorCleanAnim2),
                    getResources().getColor(R.color.colorCleanAnim3));
            scanningTrashColorAnim.setDuration(7000);
            scanningTrashColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int color = (int) animation.getAnimatedValue();
                    scanningTrash.setTextColor(color);
                }
            });
            scanningTrashColorAnim.start();
            junkListView = mainContent.findViewById(R.id.expandablaListView);
            cleanButton = mainContent.findViewById(R.id.main_clean_button);
            mainContent = mainContent.findViewById(R.id.main_content);
            // Stays disabled until finishScan calls onGroupChanged, which enables it when
            // something is selected or the "ok" state is shown.
            cleanButton.setEnabled(false);
            cleanButton.setTextColor(getResources().getColor(R.color.colorWhite));
            cleanButton.setOnClickListener(this);
            appBarHeight = getResources().getDimensionPixelOffset(R.dimen.app_bar_height);
            // Needs initData to have run, since scanManager is set there; this activity receives
            // the scan callbacks.
            scanController = (TrashQuickHandler) scanManager.startScan(this, false, true);
            // The first adapter sees the empty groups and the false flag; finishScan later builds
            // one with the flag set to true.
            adapter = new JunkAdapter(this, junkGroups, junkGroupInfos, groupSelected, false, childSizes, checkedStates, cleanButton);
            adapter.setCallback(this);
            junkListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            junkListView.setAdapter(adapter);
            junkListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                }
            });
            // Toggles expansion without animation; returning true consumes the click so the list's
            // own handler does not toggle it a second time.
            junkListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    if (parent.isGroupExpanded(groupPosition)) {
                        parent.collapseGroup(groupPosition);
                    } else {
                        parent.expandGroup(groupPosition, false);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Together with rotateLeft forms an endless ping-pong: each rotation ends, waits 400 ms, then
     * starts the opposite one, until the activity is finishing.
     */
    private void rotateRight(final ImageView imageView) {
        final Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotata_right_60);
        imageView.setAnimation(rotate);
        rotate.start();
        // Fill-after keeps the view at its end angle during the 400 ms pause, so the next rotation
        // starts from there.
        rotate.setFillAfter(true);
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TaskExecutor.postUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        rotateLeft(imageView);
                    }
                }, 400);
            }
        });
    }

    /**
     * Mirror of rotateRight; the isFinishing check in the delayed task is what ends the loop.
     */
    private void rotateLeft(final ImageView imageView) {
        final Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_left_60);
        imageView.setAnimation(rotate);
        rotate.start();
        rotate.setFillAfter(true);
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                TaskExecutor.postUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        rotateRight(imageView);
                    }
                }, 400);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Reached from initViews for a recent clean and from the end of the cleaning count-up.
     */
    private void showFinishedState() {
        topBar.setWhiteTheme();
        topBar.setTitle(getResources().getString(R.string.clean));
        finishedLayout.setVisibility(View.VISIBLE);
        LottieAnimationView finishedAnimation = finishedLayout.findViewById(R.id.finish_animation);
        finishedAnimation.playAnimation();
        TextView cleanFinishData = findViewById(R.id.clean_data);
        // Shows the size text stored by startCleanAnimation; when nothing is stored yet, a fixed
        // fallback text is shown instead.
        String cleanedJunkSize = preferences.getCleanedJunkSize();
        cleanFinishData.setText(Html.fromHtml(TextUtils.isEmpty(cleanedJunkSize) ? "30.9MB" : cleanedJunkSize));
    }

    private void initData() {
        junkGroupInfos = new ArrayList<>();
        groupSelected = new HashMap<>();
        scanManager = TrashManager.getInstance();

        // Clearing first keeps a second call (initData can run again after a permission result)
        // from doubling the four groups.
        junkGroups.clear();
        junkGroups.add(new MemoryTrashGroup());
        junkGroups.add(new CacheTrashGroup());
        junkGroups.add(new SystemCacheTrashGroup());
        junkGroups.add(new UselessApkGroup());

        childSizes = new ArrayList<>();
        // Child check states start as a grid of one row per group and 1000 columns; finishScan
        // widens it when a group holds more children.
        checkedStates = (boolean[][]) Array.newInstance(boolean.class, new int[]{junkGroups.size(), 1000});
        // Gives every group a fresh ToggleState and marks it selected, keeping indices aligned
        // with junkGroups.
        for (int i = 0; i < junkGroups.size(); i++) {
            ToggleState groupInfo = new ToggleState();
            junkGroupInfos.add(groupInfo);
            groupSelected.put(i, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_left_button:
                onBackPressed();
                break;
            case R.id.main_clean_button:
                // The button text is the state: finishScan sets it to the "ok" string when nothing
                // was found, and then the button just closes the screen.
                if (cleanButton.getText().toString().equals(getString(R.string.ok))) {
                    finish();
                } else {
                    topBar.setBlackTheme();
                    cleanButton.setEnabled(false);
                    mainContent.setVisibility(View.GONE);
                    cleanLayout = findViewById(R.id.clean_layout);
                    cleanLayout.setVisibility(View.VISIBLE);
                    topBar.setTitle(getResources().getString(R.string.junk_files));
                    cleanSizeText = cleanLayout.findViewById(R.id.trash_size);
                    // Captured before cleaning starts so the count-up's end handler can add it to
                    // the lifetime total.
                    totalTrashSize = adapter.getTotalSize();
                    if (RuntimeFlags.enabled) {
                        Log.d(TAG, "trashSize1111:" + totalTrashSize);
                    }
                    // The count-up runs on its own timer of cleanDuration + 800 ms and does not
                    // wait for this clean to report back.
                    scanController.clean(this, adapter.getAllChildItems());
                    startCleanAnimation();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScanProgress(final String desc, final int percent, final long trashSize) {
        if (RuntimeFlags.enabled) {
            Log.d(TAG, "onScanProgressUpdate desc:" + desc + ",percent:" + percent + ",size:" + trashSize);
        }
        // Each report builds a fresh TrashProgress, so the instance held in lastProgress is not
        // changed by later reports.
        scannedSize = trashSize;
        currentProgress = new TrashProgress();
        currentProgress.setDescription(desc);
        currentProgress.setPercent(percent);
        currentProgress.setSize(trashSize);
        // The description text is posted to the UI thread with zero delay, separately from the
        // size update.
        TaskExecutor.postUiDelayed(new Runnable() {
            @Override
            public void run() {
                final TextView scanningData = findViewById(R.id.scanning_data);
                scanningData.setText(desc);
            }
        }, 0);
        // Records the newest size and progress, and starts a count-up only when the size is above
        // the last one passed to updateTrashProgress and the scan animation still plays; a running
        // count-up's end handler reads lastProgress, so sizes reported meanwhile are used in the
        // next step.
        TaskExecutor.postUi(new Runnable() {
            @Override
            public void run() {
                latestScanSize = trashSize;
                lastProgress = currentProgress;
                if (displayedSize < trashSize && scanAnimation.isAnimating()) {
                    updateTrashProgress(currentProgress);
                }
            }
        });
    }


    /**
     * Interpolates each ARGB channel linearly: ratio 0 returns from, 1 returns to; for a red
     * channel from 0 to 255 at ratio 0.5, (255 - 0) * 0.5 + 0 = 127.5, truncated to 127.
     */
    public static int blendColor(int from, int to, float ratio) {
        int alpha = Color.alpha(from);
        int red = Color.red(from);
        int green = Color.green(from);
        int blue = Color.blue(from);
        return Color.argb((int) ((Color.alpha(to) - alpha) * ratio + alpha), (int) ((Color.red(to) - red) * ratio + red),
                (int) ((Color.green(to) - green) * ratio + green), (int) ((Color.blue(to) - blue) * ratio + blue));
    }

    @Override
    public void onItemScanned(TrashType trashType, long childSize) {
        // Maps each scan type to group index 0 to 3 in initData's order. For APP_CACHE reports of
        // 100 and 250 the cache group shows 350, while APK reports of 40 then 60 leave that group
        // at 60, since the other types keep only the latest size.
        switch (trashType) {
            case APP_MEM:
                junkGroupInfos.get(0).setEnabled(true);
                junkGroupInfos.get(0).setTimestamp(childSize);
                break;
            case APP_TRASH_FILE:
                junkGroupInfos.get(1).setEnabled(true);
                junkGroupInfos.get(1).setTimestamp(childSize);
                break;
            case APP_CACHE:
                // The system-cache group is filled from APP_CACHE, so its running size adds up
                // those reports. The other groups take only the most recent child size.
                tempFileSize += childSize;
                junkGroupInfos.get(2).setEnabled(true);
                junkGroupInfos.get(2).setTimestamp(tempFileSize);
                break;
            case APK_FILE:
                junkGroupInfos.get(3).setEnabled(true);
                junkGroupInfos.get(3).setTimestamp(childSize);
                break;
        }
        // The list is copied but holds the same ToggleState objects, so the new adapter sees later
        // changes to those states.
        ArrayList<ToggleState> groupInfos = new ArrayList<>();
        groupInfos.addAll(junkGroupInfos);
        adapter = new JunkAdapter(CleanActivity.this, junkGroups, groupInfos, groupSelected, false, childSizes, checkedStates, cleanButton);
        adapter.setCallback(this);
        // The 1500 ms task reads the adapter field when it runs, so it installs whichever adapter
        // is newest at that moment, which may be one built by finishScan.
        TaskExecutor.postUiDelayed(new Runnable() {
            @Override
            public void run() {
                junkListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }, 1500);
    }


    /**
     * Set true when a count-up starts and false when it ends.
     */
    private boolean progressAnimating = false;

    private void updateTrashProgress(final TrashProgress progress) {
        if (RuntimeFlags.enabled) {
            Log.d(TAG, "trashProgress:" + progress.toString());
        }
        final long size = progress.getSize();
        final TextView trashText = (TextView) findViewById(R.id.scanning_trash);
        // The count-up is used for the first report (displayedSize 0) or while both the old and
        // new sizes are in MB; otherwise the number is written directly for GB, KB and B sizes.
        // For example 5 MB then 12 MB animates, while 900 KB then 950 KB is set at once.
        if (displayedSize != 0 && (!getSizeUnit(displayedSize).equals(getSizeUnit(size)) || (!"MB".equals(getSizeUnit(size))))) {
            if ("GB".equals(getSizeUnit(size))) {
                String unit = getSizeUnit(size);
                String num = SizeFormatter2.formatBytes(size);
                // Strips the two-letter unit from the formatted text, pads a single digit and
                // re-appends the unit.
                trashText.setText(padNumber(num.substring(0, num.length() - 2)) + unit);
            } else if ("KB".equals(getSizeUnit(size))) {
                String unit = getSizeUnit(size);
                String num = SizeFormatter2.formatBytes(size);
                trashText.setText(padNumber(num.substring(0, num.length() - 2)) + unit);
            } else if ("B".equals(getSizeUnit(size))) {
                String unit = getSizeUnit(size);
                String num = SizeFormatter2.formatBytes(size);
                // Bytes carry a one-letter unit, so only one character is stripped here.
                trashText.setText(padNumber(num.substring(0, num.length() - 1)) + unit);
            }
        } else {
            progressAnimating = true;
            final String unit = getSizeUnit(size);
            // The count-up starts from the integer part of the shown size in its own unit, or from
            // 0 on the first report.
            int num1 = 0;
            if (displayedSize != 0) {
                String num0 = SizeFormatter2.formatBytes(displayedSize);
                num1 = (int) Float.parseFloat(num0.substring(0, num0.length() - 2));
            }
            String num2 = SizeFormatter2.formatBytes(size);
            if (num2.endsWith("GB") || num2.endsWith("MB") || num2.endsWith("KB")) {
                num2 = num2.substring(0, num2.length() - 2);
            } else {
                // B情况
                num2 = num2.substring(0, num2.length() - 1);
            }
            // Truncates to an integer, e.g. "12.7" becomes 12, because the animator counts whole
            // numbers.
            int num3 = (int) Float.parseFloat(num2);
            final ValueAnimator valueAnimator = ValueAnimator.ofInt(num1, num3);
            valueAnimator.setDuration(2000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame pads a one-digit value, so 7 shows as "7.0MB" while 12 shows as
                    // "12MB".
                    String num = padNumber(String.valueOf(valueAnimator.getAnimatedValue()));
                    trashText.setText(num + unit);
                }
            });

            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (isFinishing()) {
                        return;
                    }
                    progressAnimating = false;
                    // Chains another step with the newest progress while the scan has reported
                    // more than was shown or this step was not at 100 percent; e.g. after
                    // animating to 12 MB with latestScanSize at 20 MB, it animates 12 to 20.
                    if (latestScanSize > displayedSize || progress.getPercent() != 100) {
                        updateTrashProgress(lastProgress);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            valueAnimator.start();
        }

        // Updated at once, before the 2000 ms count-up finishes, so onScanProgress compares
        // against the target and not the number on screen.
        displayedSize = size;
    }

    /**
     * Checks suffixes in the order GB, MB, KB and falls back to "B"; "3.2MB" gives "MB".
     */
    private String getSizeUnit(long size) {
        String num2 = SizeFormatter2.formatBytes(size);
        return num2.endsWith("GB") ? "GB" : num2.endsWith("MB") ? "MB" :
                num2.endsWith("KB") ? "KB" : "B";
    }

    /**
     * Changes only one-character strings, which Integer.parseInt must read as a digit: "7" becomes
     * "7.0", "12" is returned unchanged.
     */
    private String padNumber(String num) {
        if (num.length() == 1) {
            int number = Integer.parseInt(num);
            return number + ".0";
        }
        return num;
    }

    private void finishScan(boolean mIsScanStop) {
        // The top bar turns white at once; the scan layout is swapped out 2500 ms later, so the
        // scan animation keeps playing until then.
        TaskExecutor.postUi(this::restoreTopBar);
        TaskExecutor.postUiDelayed(new Runnable() {
            @Override
            public void run() {
                lottieLayout.setVisibility(View.GONE);
                mainContent.setVisibility(View.VISIBLE);
                topBar.setTitle(getResources().getString(R.string.clean));
                scanAnimation.pauseAnimation();
                scanAnimation.cancelAnimation();
            }
        }, 2500);

        // When the passed flag differs from scanStopped, only the view changes above happen and no
        // results are loaded.
        if (mIsScanStop != scanStopped) {
            return;
        }
        // Publishes the tracker's total in the static MainPageFragment.cleanedSize field.
        MainPageFragment.cleanedSize = scanController.getProgressTracker().getTotalSize();
        TrashData trashData = scanController.getProgressTracker();
        TaskExecutor.postUi(new Runnable() {
            @Override
            public void run() {
                trashSizeText.setText(SizeFormatter2.formatBytes(adapter.getTotalSize()));
                String trashSize = (SizeFormatter2.formatBytes(adapter.getTotalSize()));
                cleanButton.setText(getResources().getString(R.string.clean1) + "  " + trashSize);
            }
        });
        // Selection is applied to the tracker before any group is populated, so each group reads
        // items with their selection already set.
        trashData.applySelection();
        // groups that are empty, which have no size
        List<Integer> emptyGroups = new ArrayList<>();
        for (int i = 0; i < junkGroups.size(); i++) {
            TrashGroup trashGroup = junkGroups.get(i);
            // Every group is filled from the by-type map, and a group without size is recorded by
            // its index in junkGroups.
            trashGroup.populate(trashData.getTrashesByType());

            if (!trashGroup.hasSize()) {
                emptyGroups.add(i);
            }
        }
        // Widens the grid when a group outgrows 1000 columns, e.g. 1500 children gives a new 4 ×
        // 1500 array; this is done before the adapter is built so it receives the wider array, and
        // the checks are refilled below.
        int maxChildren = 1000;
        for (TrashGroup g : junkGroups) {
            maxChildren = Math.max(maxChildren, g.getChildren().size());
        }
        if (maxChildren > 1000) {
            checkedStates = new boolean[junkGroups.size()][maxChildren];
        }
        if (!emptyGroups.isEmpty()) {
            List<TrashGroup> group = new ArrayList<>(junkGroups);
            // Removes from the highest index down so earlier indices stay valid; with empty groups
            // [1, 3], index 3 goes first, then 1. The int cast selects List.remove(int) rather
            // than remove(Object).
            for (int i = emptyGroups.size() - 1; i >= 0; i--) {
                group.remove((int) emptyGroups.get(i));
            }
            if (RuntimeFlags.enabled) {
                Log.d(TAG, "group.size:" + group.size());
            }
            // With every group empty, the list is hidden, the no-trash view shown, and the button
            // text set to "ok", which onClick and onGroupChanged treat as a special state.
            if (group.size() == 0) {
                TaskExecutor.postUi(new Runnable() {
                    @Override
                    public void run() {
                        junkListView.setVisibility(View.GONE);
                        cleanButton.setText(getResources().getString(R.string.ok));
                        final ConstraintLayout junkFound = findViewById(R.id.junk_found);
                        junkFound.setVisibility(View.GONE);
                        RelativeLayout noTrashLayout = findViewById(R.id.no_trash_content);
                        topBar.setBlackTheme();
                        scanAnimation.pauseAnimation();
                        noTrashLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
            // Rows of checkedStates follow positions in the filtered list, so row i matches the
            // adapter's group i, not junkGroups index i.
            adapter = new JunkAdapter(this, group, junkGroupInfos, groupSelected, true, childSizes, checkedStates, cleanButton);
            adapter.setCallback(this);
            for (int i = 0; i < group.size(); i++) {
                for (int j = 0; j < group.get(i).getChildren().size(); j++) {
                    checkedStates[i][j] = ((TrashItem) group.get(i).getChildren().get(j)).isSelected();
                }
            }
        } else {
            // No group was empty, so the full list is used and rows match junkGroups indices.
            adapter = new JunkAdapter(this, junkGroups, junkGroupInfos, groupSelected, true, childSizes, checkedStates, cleanButton);
            adapter.setCallback(this);
            for (int i = 0; i < junkGroups.size(); i++) {
                for (int j = 0; j < junkGroups.get(i).getChildren().size(); j++) {
                    checkedStates[i][j] = ((TrashItem) junkGroups.get(i).getChildren().get(j)).isSelected();
                }
            }
        }
        // Installs the adapter and runs onGroupChanged so the button text, size text and enabled
        // state reflect the loaded selection.
        TaskExecutor.postUi(new Runnable() {
            @Override
            public void run() {
                junkListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                onGroupChanged();
            }
        });
        // Expands every group 1500 ms later, using whichever adapter the field holds when the task
        // runs.
        TaskExecutor.postUiDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    junkListView.expandGroup(i);
                }
            }
        }, 1500);
        TaskExecutor.postUi(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void restoreTopBar() {
        topBar.setWhiteTheme();
    }

    /**
     * 平移动画：先沿X轴移动到目标位置，再沿Y轴移动
     */
    private void moveView(View view, float fromX, float fromY, long duration) {
        // Only end values are given, so each translation starts from the view's current
        // translation.
        ObjectAnimator objectAnimatorX = new ObjectAnimator();
        objectAnimatorX = ObjectAnimator.ofFloat(view, "translationX", fromX);
        objectAnimatorX.setDuration(duration);

        ObjectAnimator objectAnimatorY = new ObjectAnimator();
        objectAnimatorY = ObjectAnimator.ofFloat(view, "translationY", fromY);
        objectAnimatorY.setDuration(duration);

        AnimatorSet animatorSet = new AnimatorSet();
        // before() sequences the two: the Y move starts when the X move ends, so the whole move
        // takes twice the duration.
        animatorSet.play(objectAnimatorX).before(objectAnimatorY);
        animatorSet.start();
    }

    @Override
    public void onScanFinished() {
        if (RuntimeFlags.enabled) {
            Log.d(TAG, "=====onScanfinish");
        }
        finishScan(scanStopped);
    }

    @Override
    public void onScanFinished2() {

    }

    @Override
    public void onScanCancelled() {
        if (RuntimeFlags.enabled) {
            Log.d(TAG, "======onScanStop");
        }
        finishScan(scanStopped);
    }

    @Override
    public void onScanReset() {
    }

    private void startCleanAnimation() {
        cleanAnimation = cleanLayout.findViewById(R.id.clean_animation);
        cleanAnimation.playAnimation();
        // The listener is empty; the cleaning flow is driven by cleanAnimator below, not by this
        // animation.
        cleanAnimation.addAnimatorListener(new Animator.AnimatorListener() {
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

        TaskExecutor.postUiDelayed(new Runnable() {
            @Override
            public void run() {
                // The formatted total is stored right away as the cleaned size, before the
                // count-up finishes.
                final String trashSize = (SizeFormatter2.formatBytes(adapter.getTotalSize()));
                preferences.setCleanedJunkSize(trashSize);
                String trashSize1;
                // Splits the number from its unit so the count-up runs in that unit: "45.3MB"
                // counts from 0.0 to 45.3 with "MB" appended.
                if (trashSize.endsWith("GB")) {
                    sizeUnit = "GB";
                    trashSize1 = trashSize.substring(0, trashSize.length() - 2);
                } else if (trashSize.endsWith("MB")) {
                    sizeUnit = "MB";
                    trashSize1 = trashSize.substring(0, trashSize.length() - 2);
                } else if (trashSize.endsWith("KB")) {
                    sizeUnit = "KB";
                    trashSize1 = trashSize.substring(0, trashSize.length() - 2);
                } else {
                    sizeUnit = "B";
                    trashSize1 = trashSize.substring(0, trashSize.length() - 1);
                }
                float trashSize2 = Float.parseFloat(trashSize1);
                cleanAnimator = new ValueAnimator();
                cleanAnimator = ValueAnimator.ofFloat(0f, trashSize2);
                cleanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        String cleanSize = String.format(Locale.ENGLISH, "%.1f", cleanAnimator.getAnimatedValue());
                        // Values up to 1 get a leading "0", so 1.0 shows as "01.0"; larger values
                        // keep their normal form, e.g. 5.0 shows as "5.0".
                        if ((float) cleanAnimator.getAnimatedValue() <= 1)
                            cleanSize = "0" + cleanSize;
                        cleanSizeText.setText(cleanSize + " " + sizeUnit);
                    }
                });
                cleanAnimator.addListener(new Animator.AnimatorListener() {
                    // One flag per cleaning run; cancel() on an animator reports onAnimationCancel
                    // before onAnimationEnd, so this flag stops the end handler from recording a
                    // clean after back was pressed.
                    boolean cancelState = false;

                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // After a 400 ms pause this raises the clean and boost counters, stores
                        // the sizes, broadcasts the clean action, and stores the clean time that
                        // initViews uses for its five-minute check.
                        TaskExecutor.postUiDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (RuntimeFlags.enabled) {
                                    Log.d(TAG, "clean onAnimationEnd cleanAnimator.isRunning:" + cleanAnimator.isRunning());
                                }
                                if (cancelState) {
                                    return;
                                }
                                if (isFinishing()) {
                                    return;
                                }
                                int cleanCount = AppPreferences.getInstance().getCleanCount();
                                cleanCount = cleanCount + 1;
                                AppPreferences.getInstance().setCleanCount(cleanCount);
                                int boostCount = AppPreferences.getInstance().getBoostCount();
                                boostCount = boostCount + 1;
                                AppPreferences.getInstance().setBoostCount(boostCount);
                                preferences.setCleanedJunkSize(SizeFormatter2.formatBytes(adapter.getTotalSize()));
                                final long cleanedSize2 = preferences.getTotalCleanedSize();
                                // Adds the total captured when clean was pressed, not the adapter
                                // total at this later moment.
                                preferences.setTotalCleanedSize(cleanedSize2 + totalTrashSize);
                                Intent cleanIntent = new Intent();
                                cleanIntent.setAction("master.app.boostmaster.clean");
                                sendBroadcast(cleanIntent);
                                long currentTime = System.currentTimeMillis();
                                preferences.setLastCleanTime(currentTime);
                                preferences.setLastOptimizeTime(currentTime);
                                showFinishedState();
                            }
                        }, 400);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        cancelState = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                        if (RuntimeFlags.enabled) {
                            Log.d(TAG, "clean onAnimationEnd onAnimationRepeat");
                        }
                    }
                });
                cleanAnimator.setDuration(cleanDuration + 800);
                cleanAnimator.start();
            }
        }, 0);

    }

    /**
     * Both end values are explicit, so the fade starts from "from" even if the view's current
     * alpha differs.
     */
    private void fadeView(View view, float from, float to, long duration) {
        ObjectAnimator objectAnimator = new ObjectAnimator();
        objectAnimator = ObjectAnimator.ofFloat(view, "alpha", from, to);
        objectAnimator.setDuration(duration);
        objectAnimator.start();
    }

    /**
     * 先沿X轴平移，800ms 后再沿Y轴平移并同时淡出
     */
    public void slideView(final View view, float fromX, final float fromY, final long duration) {
        ObjectAnimator objectAnimatorX = new ObjectAnimator();
        objectAnimatorX = ObjectAnimator.ofFloat(view, "translationX", fromX);
        objectAnimatorX.setDuration(duration);
        objectAnimatorX.start();

        // The Y move and fade start 800 ms after the X move whatever the duration, so with a
        // duration above 800 ms they overlap the X move.
        TaskExecutor.postUiDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator objectAnimatorY = new ObjectAnimator();
                objectAnimatorY = ObjectAnimator.ofFloat(view, "translationY", fromY);
                objectAnimatorY.setDuration(duration);
                objectAnimatorY.start();
                ObjectAnimator objectAnimatorAlpha = new ObjectAnimator();
                objectAnimatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
                objectAnimatorAlpha.setDuration(duration);
                objectAnimatorAlpha.start();
            }
        }, 800);

    }

    @Override
    public void onBackPressed() {
        // Cancelling the count-up sets its cancelState, so leaving here does not record a clean.
        if (cleanAnimator != null && cleanAnimator.isRunning()) {
            cleanAnimator.pause();
            cleanAnimator.cancel();
        }
        // While the scan animation plays, back opens a confirmation dialog instead of leaving.
        if (scanAnimation.isAnimating()) {
            if (!isFinishing()) {
                // padNumber leaves these strings unchanged unless a string is a single character.
                showCancelDialog(this, padNumber(getResources().getString(R.string.cancel_scanning)),
                        padNumber(getResources().getString(R.string.scanning_trash_files)));
            }
        } else {
            super.onBackPressed();
            Intent in = new Intent();
            // After leaving, a broadcast with the package name plus "BACK_ACTION" is sent.
            in.setAction(getPackageName() + "BACK_ACTION");
            sendBroadcast(in);
        }
    }

    public void showCancelDialog(Context context, String title, String message) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.cancel_dialog_layout, null, false);

        TextView titleTV = dialogView.findViewById(R.id.titleTV);
        TextView messageTV = dialogView.findViewById(R.id.messageTV);
        titleTV.setText(title);
        messageTV.setText(message);

        TextView cancelBtn = dialogView.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okBtn = dialogView.findViewById(R.id.ok_btn);
        // Confirming stops the scan with true, hides the scanning layout and shows the list area.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                scanController.stopScan(true);
                lottieLayout.setVisibility(View.GONE);
                scanAnimation.pauseAnimation();
                scanAnimation.cancelAnimation();
                topBar.setWhiteTheme();
                mainContent.setVisibility(View.VISIBLE);
            }
        });

        dialog.setView(dialogView);
        Window window = dialog.getWindow();
        // Sizes the dialog to its content and centres it on screen.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    @Override
    public void finish() {
        // Closing uses the reverse slide of startActivity.
        super.finish();
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }

    @Override
    public void onGroupChanged() {
        final long totalSize = adapter.getTotalSize();
        // The "ok" state (nothing found) keeps its text and stays enabled.
        boolean okState = getResources().getString(R.string.ok).equals(cleanButton.getText().toString());
        if (!okState) {
            cleanButton.setText(getResources().getString(R.string.clean1) + "  " + SizeFormatter2.formatBytes(adapter.getTotalSize()));
        }
        // The size text always shows the adapter total, even in the "ok" state.
        trashSizeText.setText(SizeFormatter2.formatBytes(adapter.getTotalSize()));
        // The button is disabled only when nothing is selected outside the "ok" state; a total of
        // 0 with clean text disables it, while the "ok" button stays usable to close the screen.
        if (totalSize == 0 && !okState) {
            cleanButton.setEnabled(false);
        } else {
            cleanButton.setEnabled(true);
        }
    }

    @Override
    public void onItemScanned(int processed, long totalChild, TrashType type) {

    }

    @Override
    public void onTotalSize(long totalSize) {

    }
}
