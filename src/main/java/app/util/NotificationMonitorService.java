package app.util;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * Blocks the notifications of apps not on the notification whitelist: each is recorded in
 * NotificationRepository, removed from the shade and announced with NOTIFICATION_POST_ACTION, and
 * the summary notification is refreshed.
 */
public class NotificationMonitorService extends NotificationListenerService {
    public static final String NOTIFICATION_POST_ACTION = "NOTIFICATION_POST_ACTION";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        // Ongoing notifications can't be removed, so they are left alone.
        if (packageName.equals(getPackageName()) || !sbn.isClearable()
                || AppPreferences.getInstance(this).getSelectedPackages().contains(packageName)) {
            // The app's own notifications, including the summary posted below, are always let
            // through, so the summary never blocks itself.
            return;
        }
        // Title and text may be absent, so text() stores "" and every record has both fields.
        Bundle extras = sbn.getNotification().extras;
        NotificationRepository.getInstance(this).add(packageName,
                text(extras.getCharSequence(Notification.EXTRA_TITLE)), sbn.getPostTime(),
                text(extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The key names this one posting, so other notifications of the same app stay untouched.
        cancelNotification(sbn.getKey());
        // setPackage keeps the broadcast inside this app.
        sendBroadcast(new Intent(NOTIFICATION_POST_ACTION).setPackage(getPackageName()));
        NotificationHelper.showNotificationSummary(this);
    }

    private static String text(CharSequence value) {
        return value == null ? "" : value.toString();
    }
}
