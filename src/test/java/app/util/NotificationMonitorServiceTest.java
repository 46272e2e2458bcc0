/*
 * Checks the notification hider. Notifications from other apps that are handed to
 * NotificationMonitorService are cancelled from the shade, saved as JSON records in
 * NotificationRepository, announced by broadcast and counted in the ongoing summary notification.
 * The app's own and ongoing notifications stay. The helpers are public and static so other tests
 * can use them: setUp grants access and clears the stores, installApp and post act as the system
 * would, and summaryView renders the summary's RemoteViews.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationMonitorServiceTest {
    private Application app;

    /** Grants listener access, empties the stores (app-wide singletons) and installs the apps, each a label. */
    public static void setUp(Application app, String... packagesAndLabels) {
        // Writes the secure setting the platform reads for listener access, naming this app's
        // component as package/class.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationMonitorService.class.getName());
        NotificationRepository.getInstance(app).clear();
        AppPreferences.getInstance(app).setSelectedPackages(Collections.<String>emptySet());
        // Arguments must come in pairs, a package followed by its label.
        for (int i = 0; i < packagesAndLabels.length; i += 2) {
            installApp(app, packagesAndLabels[i], packagesAndLabels[i + 1]);
        }
    }

    /** Installs a launchable app. */
    public static void installApp(Application app, String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = app.getCacheDir() + "/" + packageName + ".apk";
        info.applicationInfo.storageUuid = StorageManager.UUID_DEFAULT;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The launcher resolve entry makes the app appear in queries for launchable activities.
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".Main";
        resolveInfo.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo);
    }

    /** Has the app post a notification and hands it to the service as the system would. */
    public static void post(NotificationMonitorService service, String pkg, int id,
                            String title, long when, int flags) {
        // The text is the title plus " text", so records can be checked against a known message.
        Notification notification = new Notification.Builder(service, "c").setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(title).setContentText(title + " text").setWhen(when).build();
        // Extra flags such as FLAG_ONGOING_EVENT are OR-ed onto those the builder set.
        notification.flags |= flags;
        ShadowNotificationListenerService shadow = shadowOf(service);
        // The notification is first made active under the app's package, then read back by its key
        // as a StatusBarNotification, which is passed on as the system would.
        String key = shadow.addActiveNotification(pkg, id, notification);
        StatusBarNotification sbn = service.getActiveNotifications(new String[]{key})[0];
        service.onNotificationPosted(sbn);
    }

    /** The ongoing summary notification as the shade would draw it. */
    public static View summaryView(Application app) {
        Notification summary = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(NotificationHelper.BOOST_NOTIFICATION_ID);
        // Inflating the RemoteViews into a throwaway parent gives real views whose text and
        // visibility can be checked.
        return summary.contentView.apply(app, new FrameLayout(app));
    }

    @Before
    public void before() {
        app = RuntimeEnvironment.getApplication();
        setUp(app, "com.example.chat", "Chat", "com.example.shop", "Shop");
    }

    @Test
    public void otherAppsNotificationIsRecordedRemovedAnnouncedAndSummarised() throws Exception {
        NotificationMonitorService service = Robolectric.buildService(NotificationMonitorService.class).create().get();
        post(service, "com.example.shop", 1, "Sale", 5000L, 0);

        // Once recorded, the notification is gone from the active list.
        assertEquals(0, service.getActiveNotifications().length);
        List<JSONObject> records = NotificationRepository.getInstance(app).getNotifications();
        assertEquals(1, records.size());
        JSONObject record = records.get(0);
        assertEquals("com.example.shop", record.getString("packageName"));
        assertEquals("Sale", record.getString("title"));
        // postTime holds the notification's when value, 5000.
        assertEquals(5000L, record.getLong("postTime"));
        assertEquals("Sale text", record.getString("message"));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent is checked, since others may come before it.
        assertEquals(NotificationMonitorService.NOTIFICATION_POST_ACTION,
                broadcasts.get(broadcasts.size() - 1).getAction());
        // The title carries the number of hidden notifications, passed as a string.
        assertEquals(app.getString(R.string.hidden_notifications, "1"),
                ((TextView) summaryView(app).findViewById(R.id.notification_title)).getText().toString());
    }

    @Test
    public void ownAndOngoingNotificationsAreLeftAlone() throws Exception {
        NotificationMonitorService service = Robolectric.buildService(NotificationMonitorService.class).create().get();
        post(service, app.getPackageName(), 1, "Own", 1000L, 0);
        post(service, "com.example.shop", 2, "Playing", 2000L, Notification.FLAG_ONGOING_EVENT);
        // Both remain active: one because of its own package, the other because of its ongoing
        // flag.
        assertEquals(2, service.getActiveNotifications().length);
        assertTrue(NotificationRepository.getInstance(app).getNotifications().isEmpty());
    }

    @Test
    public void summaryShowsSevenIconsAndAMoreMarkerBeyondSevenApps() throws Exception {
        NotificationMonitorService service = Robolectric.buildService(NotificationMonitorService.class).create().get();
        // Eight apps post one notification each, and app0 then posts again, giving 9 hidden
        // notifications from 8 distinct apps.
        for (int i = 0; i < 8; i++) {
            installApp(app, "com.example.app" + i, "App" + i);
            post(service, "com.example.app" + i, i, "N" + i, 1000L + i, 0);
        }
        post(service, "com.example.app0", 9, "N9", 2000L, 0);
        View summary = summaryView(app);
        assertEquals(app.getString(R.string.hidden_notifications, "9"),
                ((TextView) summary.findViewById(R.id.notification_title)).getText().toString());
        // With more than seven apps, both the seventh icon view and the view after it are expected
        // to be visible.
        assertEquals(View.VISIBLE, summary.findViewById(R.id.app_icon_7).getVisibility());
        assertEquals(View.VISIBLE, summary.findViewById(R.id.app_icon_8).getVisibility());
    }
}
