/*
 * Shows the notifications collected through notification-listener access, either as a flat list
 * ordered by time or grouped per app in an expandable list. Without that access it shows a
 * permission screen whose button opens the system listener settings, and onActivityResult re-runs
 * initContent once access is granted. With access it registers NotificationPostReceiver, and each
 * NOTIFICATION_POST_ACTION broadcast reloads both lists on a TaskExecutor worker before the
 * results are posted back to the UI thread. Delete all plays a clean animation, then empties the
 * in-memory lists, the adapters and NotificationRepository, and shows a finish screen with the
 * removed count.
 */
package com.master.booster.ui;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.view.TopBarView;

import app.util.AdManager;
import app.util.AppManager;
import app.util.AppNotificationInfo;
import app.util.BaseActivity;
import app.util.ClickThrottle;
import app.util.HiddenNotificationAdapter;
import app.util.NotificationHelper;
import app.util.NotificationItem;
import app.util.NotificationExpandableAdapter;
import app.util.NotificationRepository;
import app.util.RuntimeFlags;
import app.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class NotificationManagerActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * The same string as the platform's Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, which
     * opens the screen where the user grants listener access.
     */
    private static final String NOTIFICATION_LISTENER_SETTINGS_ACTION = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    /**
     * Matched in onActivityResult to recognise the return from that settings screen.
     */
    private static final int REQUEST_CODE_NOTIFICATION_LISTENER = 100;
    private TopBarView topBarView;
    private RelativeLayout permissionLayout;
    private RelativeLayout notificationContentLayout;
    private ExpandableListView expandableNotificationList;
    private ListView notificationList;
    /**
     * true shows the flat ListView and false shows the ExpandableListView. It starts as true, so
     * the time-ordered list appears first.
     */
    private boolean orderByTime = true;
    private NotificationExpandableAdapter expandableAdapter;
    private TextView deleteAllButton;
    private LinearLayout emptyLayout;
    private RelativeLayout contentLayout;
    private ProgressBar progressBar;
    /**
     * Both lists are replaced wholesale by loadNotifications and emptied in place by
     * clearNotifications, and the adapters are handed these same list objects.
     */
    private List<AppNotificationInfo> expandableGroups;
    private List<NotificationItem> notifications;
    private HiddenNotificationAdapter listAdapter;
    /**
     * Registered only in the access-granted branch of initContent, so it stays null otherwise and
     * onDestroy then skips unregistering.
     */
    private NotificationPostReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_manager);
        initContent();
    }

    /**
     * Picks one of two screens from the current listener access. It runs from onCreate and again
     * from onActivityResult after access is granted, so the list views and receiver are set up on
     * whichever call first sees access.
     */
    private void initContent(){
        topBarView = (TopBarView) findViewById(R.id.topBarView);
        topBarView.setMenuIcon(R.drawable.ic_more_vert_black_24dp);
        // In both states the overflow menu icon opens NotificationWhiteListActivity.
        topBarView.setOnMenuClickListener(view -> openWhiteList(view));
        permissionLayout = (RelativeLayout) findViewById(R.id.notification_permission_layout);
        notificationContentLayout = (RelativeLayout) findViewById(R.id.notification_content_layout);
        if(AppManager.isNotificationListenerEnabled(this)){
            setStatusBarColor2(getResources().getColor(R.color.colorWhite));
            topBarView.setBlackTheme();
            topBarView.setMenuIcon(R.drawable.ic_more_vert_black_24dp);
            notificationContentLayout.setVisibility(View.VISIBLE);
            permissionLayout.setVisibility(View.GONE);
            // The receiver is registered before the first load, so a broadcast arriving while
            // loading starts another full reload.
            receiver = new NotificationPostReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("NOTIFICATION_POST_ACTION");
            registerReceiver(receiver, intentFilter);
            initListViews();
            loadNotifications();
        } else {
            setStatusBarColor2(getResources().getColor(R.color.color_notification_guide_start));
            topBarView.setWhiteTheme();
            topBarView.setMenuIcon(R.drawable.ic_more_vert_white_24dp);
            permissionLayout.setVisibility(View.VISIBLE);
            notificationContentLayout.setVisibility(View.GONE);
            // The Lottie guide animation starts immediately. The local is effectively final, so
            // the click listener below can stop it.
            LottieAnimationView animationView = (LottieAnimationView) findViewById(R.id.notification_animation);
            animationView.playAnimation();
            animationView.setScale(2.0f);
            Button button = (Button) findViewById(R.id.notification_permission_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The animation is cancelled only if it is still running, and then the
                    // settings screen is opened.
                    if(animationView.isAnimating()){
                        animationView.cancelAnimation();
                    }
                    requestNotificationAccess();
                }
            });
        }
    }

    private void openWhiteList(View view){
        Intent intent = new Intent(this, NotificationWhiteListActivity.class);
        startActivity(intent);
    }

    /**
     * Starts the listener settings screen for a result right away. The guide dialog is posted to
     * run 100 ms later, after that start call has been made.
     */
    private void requestNotificationAccess(){
        TaskExecutor.postUiDelayed(new Runnable() {
            @Override
            public void run() {
                GuideDialogActivity.showNotificationPermissionGuide(NotificationManagerActivity.this);
            }
        }, 100);
        Intent intent = new Intent(NOTIFICATION_LISTENER_SETTINGS_ACTION);
        startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_LISTENER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not consulted; whether access was granted is decided only by re-querying
        // AppManager.
        if(requestCode == REQUEST_CODE_NOTIFICATION_LISTENER){
            if (RuntimeFlags.enabled) {
                Log.d(TAG, "onActivityResult isNotificationListenerEnabled:" + AppManager.isNotificationListenerEnabled(this));
            }
            if(AppManager.isNotificationListenerEnabled(this)){
                // On success the summary notification is refreshed and the screen is rebuilt into
                // the list view. On failure a short toast is shown and the permission screen
                // stays.
                NotificationHelper.showNotificationSummary(this);
                initContent();
            } else {
                Toast.makeText(this, "Request permisson failure", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds the list views and the delete button, which stays disabled until a load finds at least
     * one notification.
     */
    private void initListViews(){
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        notificationList = (ListView) findViewById(R.id.notification_list);
        expandableNotificationList = (ExpandableListView) findViewById(R.id.notification_expandable_list);
        expandableNotificationList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        deleteAllButton = (TextView) findViewById(R.id.delete_all);
        deleteAllButton.setEnabled(false);
        deleteAllButton.setOnClickListener(this);

        // Applies the starting orderByTime so exactly one of the two lists is visible before data
        // arrives.
        updateListVisibility();
        RadioGroup order = (RadioGroup) findViewById(R.id.radio_group);
        order.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves orderByTime unchanged, and visibility is re-applied
                // either way.
                switch (checkedId){
                    case R.id.orderby_time:
                        orderByTime = true;
                        break;
                    case R.id.orderby_app:
                        orderByTime = false;
                        break;
                }
                updateListVisibility();
            }
        });
    }

    /**
     * Only toggles visibility. Both adapters keep their data, so switching the order needs no
     * reload.
     */
    private void updateListVisibility(){
        if(RuntimeFlags.enabled){
            Log.d(TAG, "initListView");
        }
        if(orderByTime){
            notificationList.setVisibility(View.VISIBLE);
            expandableNotificationList.setVisibility(View.GONE);
        } else {
            expandableNotificationList.setVisibility(View.VISIBLE);
            notificationList.setVisibility(View.GONE);
        }
    }

    /**
     * Each call starts from fresh empty lists and new adapters, so the views show nothing until
     * the worker finishes. Both queries run off the UI thread, and their results are applied
     * together in one posted UI task.
     */
    private void loadNotifications(){
        notifications = new ArrayList<NotificationItem>();
        expandableGroups = new ArrayList<AppNotificationInfo>();
        listAdapter = new HiddenNotificationAdapter(this);
        notificationList.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        expandableAdapter = new NotificationExpandableAdapter(this);
        expandableNotificationList.setAdapter(expandableAdapter);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // These fields are assigned on the worker thread and read only inside the UI
                // runnable posted after both queries return.
                expandableGroups = AppManager.getInstance(NotificationManagerActivity.this).loadGroupedNotifications(NotificationManagerActivity.this);
                notifications = AppManager.getInstance(NotificationManagerActivity.this).loadNotifications(NotificationManagerActivity.this);
                TaskExecutor.postUi(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.setNotifications(notifications);
                        expandableAdapter.setGroups(expandableGroups);
                        // The progress bar is hidden after the first load, and later reloads do
                        // not show it again.
                        progressBar.setVisibility(View.GONE);
                        updateListVisibility();
                        // Emptiness is judged by the flat list alone. With zero items the empty
                        // layout replaces the content and delete all stays disabled.
                        if(notifications.size() == 0){
                            deleteAllButton.setEnabled(false);
                            emptyLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                        } else {
                            deleteAllButton.setEnabled(true);
                            contentLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Rapid repeated clicks reported by ClickThrottle are dropped before any handling.
        if(ClickThrottle.isFastClick(view)){
            return;
        }
        if(view.getId() == R.id.delete_all){
            // The clean animation screen replaces the list content, and the clearing itself waits
            // until the animation ends.
            final RelativeLayout finishLayout = (RelativeLayout) findViewById(R.id.notification_clean_layout);
            notificationContentLayout.setVisibility(View.GONE);
            finishLayout.setVisibility(View.VISIBLE);
            topBarView.setBlackTheme();
            topBarView.setMenuIcon(R.drawable.ic_more_vert_black_24dp);
            setStatusBarColor2(getResources().getColor(R.color.colorWhite));
            LottieAnimationView animationView = (LottieAnimationView) findViewById(R.id.notification_clean_animation);
            animationView.playAnimation();
            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if(RuntimeFlags.enabled){
                        Log.d(TAG, "onAnimationEnd");
                    }
                    // If the activity is already finishing when the animation ends, nothing is
                    // cleared and the finish screen is not shown.
                    if(NotificationManagerActivity.this.isFinishing()){
                        return;
                    }
                    finishLayout.setVisibility(View.GONE);
                    clearNotifications();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

        }
    }

    /**
     * The count is taken before clearing, so 12 items give a message formatted with "12". The same
     * list objects are emptied and handed back to the adapters. Then the NotificationRepository is
     * cleared and the summary notification refreshed, so the in-memory and stored data both end up
     * empty.
     */
    private void clearNotifications(){
        int removeCount = notifications.size();
        notifications.clear();
        expandableGroups.clear();
        if(listAdapter != null){
            listAdapter.setNotifications(notifications);
        }
        if(expandableAdapter != null){
            expandableAdapter.setGroups(expandableGroups);
        }
        deleteAllButton.setEnabled(false);
        emptyLayout.setVisibility(View.GONE);
        // The empty and content layouts are both hidden, so the finish view shown next is the only
        // one of these states visible.
        contentLayout.setVisibility(View.GONE);
        View finishView = findViewById(R.id.notification_clean_finish_layout);
        LottieAnimationView animationView = (LottieAnimationView) finishView.findViewById(R.id.finish_animation);
        animationView.playAnimation();
        finishView.setVisibility(View.VISIBLE);
        topBarView.setWhiteTheme();
        topBarView.setMenuIcon(R.drawable.ic_more_vert_white_24dp);
        setStatusBarColor2(getResources().getColor(R.color.color_notification_clean_finish_bg));
        TextView deleteNotificationCount = (TextView) findViewById(R.id.notifications_have_been_deleted);
        deleteNotificationCount.setText(String.format(getResources().getString(R.string.notifications_have_been_deleted), removeCount + ""));
        NotificationRepository.getInstance(this).clear();
        NotificationHelper.showNotificationSummary(this);
    }

    private void loadAd(RelativeLayout adContent){
        AdManager.getInstance(this).loadAd(1, new AdManager.AdListener() {
            @Override
            public void onAdLoaded(int key, View adView) {
                adContent.removeAllViews();
                adContent.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adContent.addView(adView, layoutParams);
            }

            @Override
            public void onAdLoadedError(int key) {
                if(RuntimeFlags.enabled){
                    Log.d(TAG, "onAdLoadedError key:" + key);
                }

            }

            @Override
            public void onAdClicked(int key) {
                if(RuntimeFlags.enabled){
                    Log.d(TAG, "onAdClicked key:" + key);
                }

            }

            @Override
            public void onAdClosed(int key) {
                if(RuntimeFlags.enabled){
                    Log.d(TAG, "onAdClosed key:" + key);
                }

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when a receiver exists, because registerReceiver is called only in the
        // access-granted branch.
        if(receiver != null){
            unregisterReceiver(receiver);
        }
    }

    /**
     * A non-static inner class, so onReceive can call the activity's loadNotifications. Because it
     * is registered without a handler, onReceive runs on the main thread, where loadNotifications
     * touches views.
     */
    class NotificationPostReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (RuntimeFlags.enabled) {
                Log.d(TAG, "action:" + intent.getAction());
            }
            // Only NOTIFICATION_POST_ACTION triggers a reload of both lists.
            if(intent.getAction().equals("NOTIFICATION_POST_ACTION")){
                loadNotifications();
            }
        }
    }

}
