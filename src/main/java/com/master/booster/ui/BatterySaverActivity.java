/*
 * Runs a battery-saving flow in one screen. onCreate either sends the user to usage-access
 * settings and resumes through onActivityResult, or calls initViews directly; initViews then scans
 * or shows the finished view depending on the last save time. scanApps loads the app list on a
 * TaskExecutor worker, marks every app selected, and posts back to the UI thread to fill the list.
 * Tapping save plays a row-removal animation, then animateNextApp works through pendingApps one
 * app at a time, stopping each process and animating its icon, with each step chained to the next
 * by a delayed post. selectedApps is shared by the scan, the row toggles and the final count, and
 * cancelled lets a back press halt the chain.
 */
package com.master.booster.ui;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.view.TopBarView;

import app.util.AppInfo;
import app.util.AppManager;
import app.util.AppSettings;
import app.util.BaseActivity;
import app.util.PackageUtils;
import app.util.ProcessAdapter;
import app.util.SizeFormatter2;
import app.util.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Battery saver screen: checks usage access, scans apps off the UI thread, lets the user pick
 * apps, then stops each one under a per-app animation and records the save time and counts in AppSettings.
 */
public class BatterySaverActivity extends BaseActivity implements View.OnClickListener, ProcessAdapter.SelectionListener {
    private static final String TAG = "BatterySaverActivity";
    /**
     * Passed to startActivityForResult for the usage-access screen; onActivityResult does not
     * compare against it.
     */
    private final int requestCode = 256;
    private List<AppInfo> apps = new ArrayList<>();
    /**
     * Snapshot of the selectedApps values taken when the explode animation begins; animateNextApp
     * indexes into it.
     */
    private List<AppInfo> pendingApps = new ArrayList<>();
    private ListView appList;
    private BatterySaverAdapter adapter;
    private TextView savePowerButton;
    /**
     * Keyed by package name, so each app appears at most once; it starts holding every scanned
     * app, and row taps remove or re-add entries.
     */
    private Map<String, AppInfo> selectedApps = new HashMap<String, AppInfo>();
    /**
     * Set only in onBackPressed and checked at the start of each animateNextApp step.
     */
    private boolean cancelled = false;
    private TopBarView topBar;
    private LayoutInflater inflater;
    private RelativeLayout loadingLayout;
    private RelativeLayout contentLayout;
    private View scanningLayout;
    private LottieAnimationView scanningAnimation;
    private View saveAnimationLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_saver);

        inflater = LayoutInflater.from(this);
        adapter = new BatterySaverAdapter();

        // Without usage access, no views are set up here; initViews runs later from
        // onActivityResult once access is granted, and the guide dialog is posted 300 ms after the
        // settings screen is launched.
        if (!AppManager.getInstance(this).isUsageAccessGranted(this)) {
            Intent UsageIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            startActivityForResult(UsageIntent, requestCode);
            TaskExecutor.postUiDelayed(new Runnable() {
                @Override
                public void run() {
                    GuideDialogActivity.showUsagePermissionGuide(BatterySaverActivity.this);
                }
            }, 300);
        } else {
            initViews();
        }
    }

    private void initViews() {
        topBar = (TopBarView) findViewById(R.id.topBarView);
        topBar.setAvoidShowInStatusBar();
        topBar.setBlackTheme();
        topBar.setTitle(getString(R.string.battery_saver));

        scanningLayout = findViewById(R.id.scanning_layout);
        scanningAnimation = (LottieAnimationView) findViewById(R.id.scanning_lottie);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_progress);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        saveAnimationLayout = findViewById(R.id.savepower_animation_layout);

        // Starting state: loading visible, save animation and list hidden until the scan's UI post
        // reveals them.
        loadingLayout.setVisibility(View.VISIBLE);
        saveAnimationLayout.setVisibility(View.GONE);
        appList = (ListView) findViewById(R.id.app_list);
        appList.setAdapter(adapter);
        appList.setVisibility(View.GONE);
        savePowerButton = (TextView) findViewById(R.id.save_power);
        savePowerButton.setOnClickListener(this);

        // rescan only if the last save was more than five minutes ago
        if (System.currentTimeMillis() - AppSettings.getInstance(this).getLastBatterySaveTime() > 300000) {
            // The worker is started before the scanning animation; its UI post later hides
            // scanningLayout and pauses this looping animation.
            scanApps();
            topBar.setBlackTheme();
            scanningLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            scanningAnimation.playAnimation();
            scanningAnimation.loop(true);
            scanningAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            // Inside the five-minute window, for example a save 120000 ms ago (less than 300000),
            // no scan runs and the finish view shows the count stored by that save.
            showFinishView();
        }
    }

    private void scanApps() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; apps is reassigned here and read on the UI thread
                // only after postUi.
                apps = AppManager.getInstance(BatterySaverActivity.this).getAppList((Context) BatterySaverActivity.this);
                // Every scanned app is added, so all rows start checked; if a package appears
                // twice, the first AppInfo is kept.
                for (AppInfo info : apps) {
                    if (selectedApps.containsKey(info.packageName)) {
                        continue;
                    } else {
                        selectedApps.put(info.packageName, info);
                    }
                }

                TaskExecutor.postUi(new Runnable() {
                    @Override
                    public void run() {
                        topBar.setWhiteTheme();
                        contentLayout.setVisibility(View.VISIBLE);
                        scanningLayout.setVisibility(View.GONE);

                        scanningAnimation.pauseAnimation();

                        // With nothing scanned, the finish view appears and shows whatever saved
                        // count an earlier run stored.
                        if (apps == null || apps.size() == 0) {
                            showFinishView();
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            appList.setVisibility(View.VISIBLE);
                            saveAnimationLayout.setVisibility(View.GONE);

                            // setData keeps this same list reference, so clearing apps later also
                            // empties the adapter.
                            adapter.setData(apps);
                            adapter.setListener(BatterySaverActivity.this);
                            appList.setAdapter(adapter);

                            savePowerButton.setEnabled(true);

                            savePowerButton.setOnClickListener(BatterySaverActivity.this);

                            updateAppCount();
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the number of scanned apps, not the number currently selected.
     */
    private void updateAppCount() {
        ((TextView) findViewById(R.id.apps)).setText(apps.size() + "");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.save_power) {
            // Disabling the button keeps a second tap from starting another animation chain while
            // one is running.
            savePowerButton.setEnabled(false);
            startListAnimation();
        }
    }

    private void startListAnimation() {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this,
                R.anim.listview_itemdelete_anim);
        appList.setLayoutAnimation(controller);
        appList.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Clearing apps empties the adapter's shared list as the rows animate out; which
                // apps to stop is read afterwards from selectedApps, which is untouched.
                apps.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Skips the transition if the activity is already closing when the row animation
                // ends.
                if (isFinishing()) {
                    return;
                }
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.fade_out);
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);

                appList.setAnimation(fadeOutAnimation);
                fadeOutAnimation.start();
                // Hides the list, content and loading views and reveals the save animation layout
                // before the per-app sequence starts.
                appList.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                saveAnimationLayout.setVisibility(View.VISIBLE);
                startExplodeAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        appList.startLayoutAnimation();
    }

    private void startExplodeAnimation() {
        topBar.setBlackTheme();
        LottieAnimationView lottieAnimationView = (LottieAnimationView) findViewById(R.id.lottie_animation);
        lottieAnimationView.playAnimation();
        lottieAnimationView.loop(true);
        final ImageView imageView = (ImageView) findViewById(R.id.explode_view);
        final TextView hasdoneText = (TextView) findViewById(R.id.done_apps);
        // Copies the selected AppInfo objects into an indexed list; HashMap iteration gives no
        // defined order, so apps are processed in no particular order.
        Iterator<String> iterator = selectedApps.keySet().iterator();
        pendingApps.clear();
        while (iterator.hasNext()) {
            String pkg = iterator.next();
            AppInfo info = selectedApps.get(pkg);
            pendingApps.add(info);
        }
        animateNextApp(imageView, hasdoneText, 0);
    }

    /**
     * Handles pendingApps at index and schedules index + 1 once the icon animation ends plus 1000
     * ms. With three apps, indices 0, 1 and 2 show "1/3 apps" to "3/3 apps" and each stops one
     * process; index 3 stores the results and shows the finish view.
     */
    private void animateNextApp(final ImageView imageView, final TextView hasdoneText, final int index) {
        if (cancelled) {
            return;
        }

        if (index >= pendingApps.size()) {
            // The saved count is the number of selected apps, and the save time stored here makes
            // initViews skip the scan for the next five minutes.
            AppSettings.getInstance(this).setSavedAppCount(selectedApps.size());
            AppSettings.getInstance(this).setLastBatterySaveTime(System.currentTimeMillis());
            // The save count grows by one per completed run, for example 4 becomes 5.
            int oldFreq = AppSettings.getInstance().getBatterySaveCount();
            int newFreq = oldFreq + 1;
            AppSettings.getInstance(this).setBatterySaveCount(newFreq);
            showFinishView();
            return;
        } else {
            hasdoneText.setText((index + 1) + "/" + pendingApps.size() + " apps");
            // The counter text and the process stop happen at the start of each step, before that
            // app's icon animates.
            PackageUtils.killAppProcess(this, pendingApps.get(index).packageName);
        }

        // Resets scale and alpha left over from the previous icon so each icon starts at full size
        // and fully opaque.
        imageView.clearAnimation();
        imageView.setScaleX(1);
        imageView.setScaleY(1);
        imageView.setAlpha(1);

        Drawable appDrawable = pendingApps.get(index).appIcon;
        // Falls back to loading the icon from PackageManager; if the package is not found, the
        // drawable stays null and is set as-is.
        if (appDrawable == null) {
            try {
                PackageManager packageManager = getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pendingApps.get(index).packageName, 0);
                appDrawable = applicationInfo.loadIcon(packageManager);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        imageView.setImageDrawable(appDrawable);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.image_bottom_in);
        imageView.setAnimation(animation);

        animation.setInterpolator(new LinearInterpolator());
        animation.start();
        // The end callback of this animation is what drives the next step of the chain.
        animation.setAnimationListener(new Animation.AnimationListener() {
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
                        // Stops the chain if the activity is closing during the one-second pause;
                        // a back press is also caught by cancelled at the next step.
                        if (isFinishing()) {
                            return;
                        }
                        animateNextApp(imageView, hasdoneText, index + 1);
                    }
                }, 1000);
            }
        });
    }

    /**
     * The number comes from AppSettings, so it reflects the last completed save rather than the
     * current selection.
     */
    private void showFinishView() {
        topBar.setWhiteTheme();
        View finishLayout = findViewById(R.id.save_battery_finish_layout);
        finishLayout.setVisibility(View.VISIBLE);
        ((TextView)finishLayout.findViewById(R.id.apps_num)).setText(String.format("%d %s", AppSettings.getInstance(this).getSavedAppCount(),getResources().getString(R.string.apps)));
        ((LottieAnimationView)finishLayout.findViewById(R.id.finish_animation)).playAnimation();
    }

    @Override
    public void onSelectionChanged(int selectedItems) {
        // The button is enabled exactly when at least one app is selected.
        if (selectedItems == 0) {
            savePowerButton.setEnabled(false);
        } else {
            savePowerButton.setEnabled(true);
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result re-checks access: if granted the screen initializes, otherwise the
        // activity closes.
        if (AppManager.getInstance(this).isUsageAccessGranted(this)) {
            initViews();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed so any pending step returns at once; the broadcast action
        // is the package name joined directly to "BACK_ACTION" with no separator.
        cancelled = true;
        super.onBackPressed();
        Intent it = new Intent();
        it.setAction(getPackageName() + "BACK_ACTION");
        sendBroadcast(it);
    }

    /**
     * Inner class, so it uses the activity's inflater and reads selectedApps directly; checkmarks
     * therefore mirror the shared selection.
     */
    class BatterySaverAdapter extends BaseAdapter {
        private List<AppInfo> data = new ArrayList<AppInfo>();
        ProcessAdapter.SelectionListener listener;

        private BatterySaverAdapter() {
        }

        public ProcessAdapter.SelectionListener getListener() {
            return listener;
        }

        public void setListener(ProcessAdapter.SelectionListener listener) {
            this.listener = listener;
        }

        private void setData(List<AppInfo> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int arg0) {
            return data.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // Row ids are simply positions, since the list has no stable ids of its own.
            return arg0;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            AppViewHolder holder;
            // Views are inflated and looked up only once per recycled row; later binds reuse the
            // holder stored in the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.tasklist_item_green, null);
                holder = new AppViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.iv_app_icon);
                holder.nameText = (TextView) view.findViewById(R.id.tv_app_name);
                holder.memoryText = (TextView) view.findViewById(R.id.tv_memory);
                holder.checkImage = (ImageView) view.findViewById(R.id.app_check_image);

                view.setTag(holder);

            } else {
                holder = (AppViewHolder) view.getTag();
            }

            final AppInfo info = data.get(position);
            holder.icon.setImageDrawable(info.appIcon);
            holder.nameText.setText(info.appName);

            long memory = info.memory;

            // Visibility depends on apkSize, while the text comes from memory; memory is
            // multiplied by 1024 before formatting, so a value of 2048 is formatted as 2097152
            // bytes.
            if (info.apkSize == -1) {
                // Not available.
                holder.memoryText.setVisibility(View.GONE);
            } else {
                holder.memoryText.setVisibility(View.VISIBLE);
            }

            String sizeText = SizeFormatter2.formatBytes(memory * 1024);
            holder.memoryText.setText(sizeText);

            if (selectedApps.containsKey(info.packageName)) {
                holder.checkImage.setImageResource(R.drawable.ic_check_box_checked_blue);
            } else {
                holder.checkImage.setImageResource(R.drawable.ic_check_box_unchecked_blue);
            }

            // The listener is reattached on every bind so a recycled row toggles the app it
            // currently shows.
            view.setOnClickListener(view1 -> toggleSelection(info, holder, view1));

            return view;
        }

        /**
         * Updates only this row's checkmark, without notifyDataSetChanged, then reports the new
         * size; deselecting one of five apps reports 4. The listener must already be set, which
         * scanApps does before the rows are shown.
         */
        private void toggleSelection(AppInfo info, AppViewHolder holder, View view1) {
            if (selectedApps.containsKey(info.packageName)) {
                selectedApps.remove(info.packageName);
                holder.checkImage.setImageResource(R.drawable.ic_check_box_unchecked_blue);
            } else {
                selectedApps.put(info.packageName, info);
                holder.checkImage.setImageResource(R.drawable.ic_check_box_checked_blue);
            }
            listener.onSelectionChanged(selectedApps.size());
        }

        /**
         * Caches one row's child views so getView avoids repeated lookups on reuse.
         */
        class AppViewHolder {
            public ImageView icon;
            public ImageView checkImage;
            public TextView nameText;
            public TextView memoryText;
        }
    }
}
