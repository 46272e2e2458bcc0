/*
 * Tests the notification blocker end to end under Robolectric. NotificationMonitorServiceTest's
 * helpers prepare two apps, post notifications to a NotificationMonitorService and render its
 * summary notification. The posts land in the application's NotificationRepository, which
 * NotificationManagerActivity lists by time and by app, cleans, and fills again as new posts
 * arrive. Other tests follow the way to the listener settings when access is missing, the summary
 * notification and its tap, and the white list, whose ticked app keeps its notifications out of
 * the records. before creates a new service for each test.
 */
package com.master.booster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.AppInfo;
import app.util.AppNotificationInfo;
import app.util.NotificationHelper;
import app.util.NotificationItem;
import app.util.NotificationMonitorService;
import app.util.NotificationMonitorServiceTest;
import app.util.NotificationRepository;

@RunWith(RobolectricTestRunner.class)
public class NotificationBlockerTest {
    private Application app;
    private NotificationMonitorService service;

    @Before
    public void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Prepares the application for two packages, labelled Chat and Shop; the group titles and
        // white-list rows below carry these labels.
        NotificationMonitorServiceTest.setUp(app, "com.example.chat", "Chat", "com.example.shop", "Shop");
        // The service is only created; the tests hand it notifications through
        // NotificationMonitorServiceTest.post.
        service = Robolectric.buildService(NotificationMonitorService.class).create().get();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the main looper clock by 10 ms and sleeps 10 ms of real time, so both
        // posted delays and background threads advance; 500 rounds allow about 5 s before the
        // final assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private NotificationManagerActivity openBlockerFromToolsTab() {
        // Same route as a user: the tools-tab button on the main screen, then the screen built
        // from the intent it started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.notification_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationManagerActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NotificationManagerActivity.class, next).setup().get();
    }

    @Test
    public void blockerListsByTimeAndByAppShowsNewArrivalsAndCleansAll() throws Exception {
        // Posted out of time order, 1000, 3000 then 2000, so the list's order has to come from the
        // times.
        NotificationMonitorServiceTest.post(service, "com.example.chat", 1, "Hi", 1000L, 0);
        NotificationMonitorServiceTest.post(service, "com.example.shop", 2, "Sale", 3000L, 0);
        NotificationMonitorServiceTest.post(service, "com.example.chat", 3, "Bye", 2000L, 0);
        NotificationManagerActivity blocker = openBlockerFromToolsTab();
        assertEquals(blocker.getString(R.string.notification_cleaner), text(blocker.findViewById(R.id.topBarView), R.id.titleTv));
        ListView byTime = blocker.findViewById(R.id.notification_list);
        // The adapter fills in the background, so the count is awaited before items are read.
        waitFor(() -> byTime.getAdapter().getCount() == 3);
        ListAdapter list = byTime.getAdapter();
        // Newest first: Sale at 3000, Bye at 2000, Hi at 1000.
        assertEquals("Sale", ((NotificationItem) list.getItem(0)).getTitle());
        assertEquals("Bye", ((NotificationItem) list.getItem(1)).getTitle());
        assertEquals("Hi", ((NotificationItem) list.getItem(2)).getTitle());
        // The row view is made straight from the adapter, so the check needs no layout pass.
        View row = list.getView(0, null, byTime);
        assertEquals("Sale", ((TextView) row.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Sale text", ((TextView) row.findViewById(R.id.notification_message)).getText().toString());

        // Switching to per-app order shows the expandable list and hides the time list.
        blocker.findViewById(R.id.orderby_app).performClick();
        ExpandableListView byApp = blocker.findViewById(R.id.notification_expandable_list);
        assertEquals(View.VISIBLE, byApp.getVisibility());
        assertEquals(View.GONE, byTime.getVisibility());
        ExpandableListAdapter groups = byApp.getExpandableListAdapter();
        // One group per app: Chat with its two notifications, newest, Bye, first; then Shop.
        assertEquals(2, groups.getGroupCount());
        assertEquals("Chat", ((AppNotificationInfo) groups.getGroup(0)).getAppName());
        assertEquals(2, groups.getChildrenCount(0));
        assertEquals("Bye", ((NotificationItem) groups.getChild(0, 0)).getTitle());
        assertEquals("Shop", ((AppNotificationInfo) groups.getGroup(1)).getAppName());

        // Posted while the screen is open; both views must take it in without reopening.
        NotificationMonitorServiceTest.post(service, "com.example.shop", 4, "Coupon", 4000L, 0);
        waitFor(() -> byTime.getAdapter().getCount() == 4
                && byApp.getExpandableListAdapter().getChildrenCount(1) == 2);
        // Coupon at 4000 is now the newest, so it moves to the top.
        assertEquals("Coupon", ((NotificationItem) byTime.getAdapter().getItem(0)).getTitle());

        View deleteAll = blocker.findViewById(R.id.delete_all);
        // The button is enabled while records exist.
        assertTrue(deleteAll.isEnabled());
        deleteAll.performClick();
        TextView deleted = blocker.findViewById(R.id.notifications_have_been_deleted);
        // The deleted message is set once cleaning ends, so a non-empty text marks it done.
        waitFor(() -> deleted.getText().length() > 0);
        // Four notifications were cleaned, and that count fills the message.
        assertEquals(blocker.getString(R.string.notifications_have_been_deleted, "4"), deleted.getText().toString());
        assertEquals(View.VISIBLE, blocker.findViewById(R.id.notification_clean_finish_layout).getVisibility());
        assertEquals(0, byTime.getAdapter().getCount());
        // Cleaning empties the repository as well as the list.
        assertEquals(0, NotificationRepository.getInstance(app).getNotifications().size());
        // The summary notification then falls back to the no-notifications text, with an enter
        // button in place of remove.
        View summary = NotificationMonitorServiceTest.summaryView(app);
        assertEquals(app.getString(R.string.no_notifications), text(summary, R.id.notification_title));
        assertEquals(app.getString(R.string.enter), text(summary, R.id.action_button));
    }

    @Test
    public void recordsOfAnUninstalledAppAreLeftOutAndTheOthersListedCountedAndCleaned() throws Exception {
        NotificationMonitorServiceTest.post(service, "com.example.chat", 1, "Hi", 1000L, 0);
        NotificationMonitorServiceTest.post(service, "com.example.chat", 2, "Bye", 2000L, 0);
        // Chat is removed after its two posts and before Shop's.
        shadowOf(app.getPackageManager()).removePackage("com.example.chat");
        NotificationMonitorServiceTest.post(service, "com.example.shop", 3, "Sale", 3000L, 0);
        View summary = NotificationMonitorServiceTest.summaryView(app);
        // The summary still counts all three records, the removed app's included.
        assertEquals(app.getString(R.string.hidden_notifications, "3"), text(summary, R.id.notification_title));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.app_icon_1).getVisibility());

        NotificationManagerActivity blocker = openBlockerFromToolsTab();
        ListView byTime = blocker.findViewById(R.id.notification_list);
        // The blocker lists only Shop's record; Chat's two are left out.
        waitFor(() -> byTime.getAdapter().getCount() == 1);
        assertEquals("Sale", ((NotificationItem) byTime.getAdapter().getItem(0)).getTitle());
        ExpandableListAdapter groups = ((ExpandableListView) blocker.findViewById(R.id.notification_expandable_list))
                .getExpandableListAdapter();
        assertEquals(1, groups.getGroupCount());
        assertEquals("Shop", ((AppNotificationInfo) groups.getGroup(0)).getAppName());
        // Clean all takes the hidden records too, leaving the repository empty.
        blocker.findViewById(R.id.delete_all).performClick();
        TextView deleted = blocker.findViewById(R.id.notifications_have_been_deleted);
        waitFor(() -> deleted.getText().length() > 0);
        assertEquals(0, NotificationRepository.getInstance(app).getNotifications().size());
    }

    @Test
    public void withoutAccessTheGuideLeadsToSettingsAndTheGrantShowsTheList() throws Exception {
        NotificationMonitorServiceTest.post(service, "com.example.shop", 1, "Sale", 3000L, 0);
        // The current grant is kept so it can be put back later in the test.
        String granted = Settings.Secure.getString(app.getContentResolver(), "enabled_notification_listeners");
        // An empty list of enabled listeners means the app has no access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        NotificationManagerActivity blocker = Robolectric.buildActivity(NotificationManagerActivity.class).setup().get();
        // Without access the permission guide is shown in place of the list.
        assertEquals(View.VISIBLE, blocker.findViewById(R.id.notification_permission_layout).getVisibility());
        blocker.findViewById(R.id.notification_permission_button).performClick();
        // The button starts the listener settings for a result, so the return can be handled.
        ShadowActivity.IntentForResult settings = shadowOf(blocker).getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.intent.getAction());
        // After 100 ms a guide is opened over the settings screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(GuideDialogActivity.class.getName(),
                shadowOf(blocker).getNextStartedActivity().getComponent().getClassName());

        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", granted);
        // The grant is restored before the result arrives, so on return the screen finds access
        // and shows the list.
        shadowOf(blocker).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, blocker.findViewById(R.id.notification_content_layout).getVisibility());
        ListView byTime = blocker.findViewById(R.id.notification_list);
        // The earlier Sale post then appears.
        waitFor(() -> byTime.getAdapter().getCount() == 1);
    }

    @Test
    public void summaryShowsTheBlockedCountAndIconsAndOpensTheBlocker() throws Exception {
        NotificationMonitorServiceTest.post(service, "com.example.chat", 1, "Hi", 1000L, 0);
        NotificationMonitorServiceTest.post(service, "com.example.shop", 2, "Sale", 3000L, 0);
        NotificationMonitorServiceTest.post(service, "com.example.chat", 3, "Bye", 2000L, 0);
        View summary = NotificationMonitorServiceTest.summaryView(app);
        // Three records from two apps.
        assertEquals(app.getString(R.string.hidden_notifications, "3"), text(summary, R.id.notification_title));
        // With two apps posting, the second icon shows and the third stays gone.
        assertEquals(View.VISIBLE, summary.findViewById(R.id.app_icon_2).getVisibility());
        assertEquals(View.GONE, summary.findViewById(R.id.app_icon_3).getVisibility());
        // While records exist the button reads remove.
        assertEquals(app.getString(R.string.remove), text(summary, R.id.action_button));

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(NotificationHelper.BOOST_NOTIFICATION_ID);
        // The summary is an ongoing notification under BOOST_NOTIFICATION_ID.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // the tap works more than once
        notification.contentIntent.send();
        notification.contentIntent.send();
        // The intent from the first send is dropped; the one from the second is checked.
        shadowOf(app).getNextStartedActivity();
        Intent open = shadowOf(app).getNextStartedActivity();
        // The tap reaches MainActivity with the package name plus ".BOOST_NOTIFICATION" as its
        // action.
        assertEquals(app.getPackageName() + ".BOOST_NOTIFICATION", open.getAction());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // MainActivity hands that action on by starting NotificationManagerActivity.
        assertEquals(NotificationManagerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appTickedOnTheWhiteListScreenIsNotBlocked() throws Exception {
        // without usage access the list reads no sizes (Robolectric has no stats for queryStatsForUid)
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        NotificationManagerActivity blocker = Robolectric.buildActivity(NotificationManagerActivity.class).setup().get();
        // The menu icon leads to the white list screen.
        blocker.findViewById(R.id.menuIv).performClick();
        Intent next = shadowOf(blocker).getNextStartedActivity();
        assertEquals(NotificationWhiteListActivity.class.getName(), next.getComponent().getClassName());
        NotificationWhiteListActivity screen = Robolectric.buildActivity(NotificationWhiteListActivity.class, next).setup().get();
        ListView list = screen.findViewById(R.id.notification_white_list);
        // Both prepared apps are listed.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The list's order is not fixed here, so Chat's position is looked up.
        int chat = "com.example.chat".equals(((AppInfo) list.getAdapter().getItem(0)).packageName) ? 0 : 1;
        // Clicking Chat's row view ticks it.
        list.getAdapter().getView(chat, null, list).performClick();

        NotificationMonitorServiceTest.post(service, "com.example.chat", 1, "Hi", 1000L, 0);
        NotificationMonitorServiceTest.post(service, "com.example.shop", 2, "Sale", 2000L, 0);
        // Chat's notification stays active while Shop's is taken away, so only Shop's appears
        // among the records.
        StatusBarNotification[] active = service.getActiveNotifications();
        assertEquals(1, active.length);
        assertEquals("com.example.chat", active[0].getPackageName());
        List<JSONObject> records = NotificationRepository.getInstance(app).getNotifications();
        assertEquals(1, records.size());
        assertEquals("com.example.shop", records.get(0).getString("packageName"));

        // ticked off again, its notifications are blocked once more
        list.getAdapter().getView(chat, null, list).performClick();
        NotificationMonitorServiceTest.post(service, "com.example.chat", 3, "Bye", 3000L, 0);
        // Chat's new post is recorded again, beside Shop's, giving two.
        assertEquals(2, NotificationRepository.getInstance(app).getNotifications().size());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
