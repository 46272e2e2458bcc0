/*
 * Checks the scan reminder. A connectivity broadcast or a direct checkScanInterval call posts one
 * notification only when both the last scan and the last reminder lie more than a day back. The
 * reminder's content intent opens MainActivity, which goes on to CleanActivity. Both times are
 * stored through TrashCleanConfig, and the reminder time is updated when one is posted.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.master.booster.ui.CleanActivity;
import com.master.booster.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {
    private static final long DAY = 86400000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    @Before
    public void clearTheBoostNotificationPostedAtStart() {
        // Clearing first makes the notification counts below start from zero.
        app.getSystemService(NotificationManager.class).cancelAll();
    }

    @Test
    public void connectivityChangeADayAfterTheLastScanRemindsOnce() {
        TrashCleanConfig.setLastScanTime(app, System.currentTimeMillis() - 2 * DAY);
        // A reminder time of zero counts as long ago.
        TrashCleanConfig.setLastScanNotifyTime(app, 0);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Receivers run on the main looper, so it is drained before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.size());
        Notification reminder = notifications.getAllNotifications().get(0);

        app.getSystemService(NotificationManager.class).cancelAll();
        // The first reminder was just recorded, so a second change within the day posts nothing.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());

        // The intent saved in the pending intent is replayed into MainActivity, which forwards to
        // the cleaner.
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(CleanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** No reminder before any scan, within a day of the last scan, or within a day of the last reminder. */
    @Test
    public void intervalCheckWaitsADaySinceScanAndReminder() {
        long now = System.currentTimeMillis();
        TrashManager manager = TrashManager.getInstance();
        TrashCleanConfig.setLastScanNotifyTime(app, 0);
        TrashCleanConfig.setLastScanTime(app, 0);
        manager.checkScanInterval();
        // The scan is one minute short of a day old, so nothing is posted.
        TrashCleanConfig.setLastScanTime(app, now - DAY + 60000);
        manager.checkScanInterval();
        TrashCleanConfig.setLastScanTime(app, now - 2 * DAY);
        // The scan is two days old, but the last reminder is one minute short of a day, so nothing
        // is posted.
        TrashCleanConfig.setLastScanNotifyTime(app, now - DAY + 60000);
        manager.checkScanInterval();
        assertEquals(0, notifications.size());
        // One minute past a day gives the single reminder and moves the stored reminder time to
        // the present.
        TrashCleanConfig.setLastScanNotifyTime(app, now - DAY - 60000);
        manager.checkScanInterval();
        assertEquals(1, notifications.size());
        assertTrue(TrashCleanConfig.getLastScanNotifyTime(app) >= now);
    }
}
