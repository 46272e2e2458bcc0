/*
 * Builds and posts the app's status-bar notifications, each a RemoteViews layout whose taps open
 * an activity with an action made of the package name plus one of the suffix constants below. The
 * clean, CPU-cool and memory-boost methods fill a title, a description and a number with its unit,
 * then post under one shared id, so whichever runs last replaces the others.
 * showNotificationSummary shows app icons for grouped notifications taken from AppManager.
 * buildBoostNotification shows a temperature readout with tap targets and returns the Notification
 * it posted. On Android 8 and later each method creates its channel just before notifying, so
 * callers need not create channels beforehand.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.ui.BatterySaverActivity;
import com.master.booster.ui.MainActivity;

import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

public class NotificationHelper {

    /**
     * The clean, CPU-cool and memory-boost methods all post under ACTION_NOTIFICATION_CLEAN_ID,
     * and the summary posts under BOOST_NOTIFICATION_ID.
     */
    public static final int ACTION_NOTIFICATION_CLEAN_ID = 10086;
    public static final int CPU_COOL_NOTIFICATION_ID = 10087;
    public static final int BOOST_NOTIFICATION_ID = 10088;
    /**
     * Unlike the ids above this is mutable, and buildBoostNotification posts under whatever value
     * it holds at call time. Changing it between calls therefore leaves the earlier ongoing
     * notification on screen next to the new one.
     */
    public static int notificationId = 100; // id of the ongoing boost notification
    /**
     * The clean, CPU-cool and memory-boost intents carry this extra key and value; the summary and
     * boost intents do not.
     */
    public static final String EXTRA_FROM = "from";
    public static final String FROM_NOTIFICATION = "notification";
    /**
     * Each suffix is appended to context.getPackageName() to form an intent action, e.g. package
     * "x.y" gives "x.y.BOOST_CLEAN".
     */
    public static final String CLEAN_ACTION_SUFFIX = ".BOOST_CLEAN";
    public static final String CPU_COOL_ACTION_SUFFIX = ".BOOST_CPUCOOL";
    public static final String MEM_BOOST_ACTION_SUFFIX = ".BOOST_MEMBOOST";
    public static final String CLEAN_ACTION_SUFFIX_2 = ".BOOST_CLEAN";
    public static final String CPU_COOL_ACTION_SUFFIX_2 = ".BOOST_CPUCOOL";
    public static final String MEM_BOOST_ACTION_SUFFIX_2 = ".BOOST_MEMBOOST";
    public static final String NOTIFICATION_ACTION_SUFFIX = ".BOOST_NOTIFICATION";
    public static final String MAIN_ACTION_SUFFIX = ".BOOST_MAIN";
    private static final String NOTIFICATION_TAG = "Notification";
    /**
     * Both channel id fields hold the same string, so every notification here goes to one channel,
     * named by channelName.
     */
    private static String notificationChannelId = "notification_chanel";
    private static String channelName = "Tools";
    private static String defaultChannelId = "notification_chanel";

    public static void prepare(Context context) {
    }

    /**
     * titleLeft appears twice, in the custom layout and as the builder's content title; titleRight
     * appears only in the layout.
     */
    public static void showCleanNotification(Context context, String titleLeft, String titleRight, String tempDegree, String tempUnit) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
        contentView.setTextViewText(R.id.cpu_notification_title_des, titleLeft);
        contentView.setTextViewText(R.id.cpu_notification_content_des, titleRight);
        // The length of tempDegree picks the text size. "123" (3 chars) gets 16sp and "12345" (5
        // or more) gets 12sp, while null or up to 2 chars keeps the size set in the layout.
        if(tempDegree != null && tempDegree.length() > 2 && tempDegree.length() < 5){
            contentView.setTextViewTextSize(R.id.cpu_notification_temp_num, TypedValue.COMPLEX_UNIT_SP, 16.0f);
        }else if(tempDegree != null && tempDegree.length() >= 5){
            contentView.setTextViewTextSize(R.id.cpu_notification_temp_num, TypedValue.COMPLEX_UNIT_SP, 12.0f);
        }

        contentView.setTextViewText(R.id.cpu_notification_temp_num, tempDegree);
        contentView.setTextViewText(R.id.cpu_notification_temp_unit, tempUnit);

        // Each of the three single-purpose methods uses a different action on this explicit
        // intent. That keeps their request-code-0 PendingIntents apart instead of matching one
        // another.
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setAction(context.getPackageName() + CLEAN_ACTION_SUFFIX);
        notificationIntent.putExtra(EXTRA_FROM, FROM_NOTIFICATION);

        // With FLAG_UPDATE_CURRENT, an existing matching PendingIntent is kept but gets this
        // intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,defaultChannelId)
                .setSmallIcon(R.mipmap.qingchu)
                .setContentTitle(titleLeft)
                .setAutoCancel(true).setContent(contentView).setContentIntent(contentIntent);
        // PRIORITY_MAX only affects devices below Android 8; from 8 on, the channel's
        // IMPORTANCE_LOW decides how the notification is shown.
        builder.setPriority(Notification.PRIORITY_MAX);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //适配Android 8
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves its importance as it is, so
            // repeating this on each call only ensures the channel exists before notify.
            NotificationChannel notificationChannel = new NotificationChannel(defaultChannelId, channelName, NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(notificationChannel);
        }
        // Posting under the shared id replaces any clean, CPU-cool or memory-boost notification
        // already shown.
        nm.notify(ACTION_NOTIFICATION_CLEAN_ID, builder.build());

    }

    /**
     * Follows the same flow as showCleanNotification but uses the CPU-guard layout, its own small
     * icon and CPU_COOL_ACTION_SUFFIX, and does not resize tempDegree by length.
     */
    public static void showCpuCoolNotification(Context context, String titleLeft, String titleRight, String tempDegree, String tempUnit) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.cpu_guard_notification);
        contentView.setTextViewText(R.id.cpu_notification_title_des, titleLeft);
        contentView.setTextViewText(R.id.cpu_notification_content_des, titleRight);
        contentView.setTextViewText(R.id.cpu_notification_temp_num, tempDegree);
        contentView.setTextViewText(R.id.cpu_notification_temp_unit, tempUnit);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setAction(context.getPackageName() + CPU_COOL_ACTION_SUFFIX);
        notificationIntent.putExtra(EXTRA_FROM, FROM_NOTIFICATION);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,defaultChannelId)
                .setSmallIcon(R.mipmap.cpu_notification_small_icon)
                .setContentTitle(titleLeft)
                .setAutoCancel(true).setContent(contentView).setContentIntent(contentIntent);;
        builder.setPriority(Notification.PRIORITY_MAX);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //适配Android 8
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(defaultChannelId, channelName, NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(notificationChannel);
        }
        // This posts under ACTION_NOTIFICATION_CLEAN_ID rather than CPU_COOL_NOTIFICATION_ID, so
        // it replaces a clean or memory-boost notification that is on screen.
        nm.notify(ACTION_NOTIFICATION_CLEAN_ID, builder.build());

    }

    /**
     * The parameter order differs from the other two methods: the second argument is the number
     * text and the third is the description. The length-based sizing matches
     * showCleanNotification.
     */
    public static void showMemBoostNotification(Context context, String titleLeft, String tempDegree, String titleRight, String tempUnit) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.mem_notification_layout);
        contentView.setTextViewText(R.id.cpu_notification_title_des, titleLeft);
        contentView.setTextViewText(R.id.cpu_notification_content_des, titleRight);
        if(tempDegree != null && tempDegree.length() > 2 && tempDegree.length() < 5){
            contentView.setTextViewTextSize(R.id.cpu_notification_temp_num, TypedValue.COMPLEX_UNIT_SP, 16.0f);
        }else if(tempDegree != null && tempDegree.length() >= 5){
            contentView.setTextViewTextSize(R.id.cpu_notification_temp_num, TypedValue.COMPLEX_UNIT_SP, 12.0f);
        }
        contentView.setTextViewText(R.id.cpu_notification_temp_num, tempDegree);
        contentView.setTextViewText(R.id.cpu_notification_temp_unit, tempUnit);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setAction(context.getPackageName() + MEM_BOOST_ACTION_SUFFIX);
        notificationIntent.putExtra(EXTRA_FROM, FROM_NOTIFICATION);

        // FLAG_ONE_SHOT lets the PendingIntent be sent only once, and an existing matching
        // PendingIntent does not get this intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,defaultChannelId)
                .setSmallIcon(R.mipmap.mem_notification_small_icon)
                .setContentTitle(titleLeft)
                .setAutoCancel(true).setContent(contentView).setContentIntent(contentIntent);
        builder.setPriority(Notification.PRIORITY_MAX);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //适配Android 8
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(defaultChannelId, channelName, NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(notificationChannel);
        }
        nm.notify(ACTION_NOTIFICATION_CLEAN_ID, builder.build());

    }

    /**
     * With zero groups, the icon row is hidden and the no-notifications text is shown with the
     * enter label. Otherwise the hidden_notifications format string is filled with the
     * repository's notification count, and the app icons are filled in from the grouped list.
     */
    public static void showNotificationSummary(Context context) {
        try {
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);

            List<JSONObject> notificationList = NotificationRepository.getInstance(context).getNotifications();
            String titleLabel = context.getResources().getString(R.string.hidden_notifications);

            AppManager.getInstance(context);
            List<AppNotificationInfo> data = AppManager.loadGroupedNotifications(context);
            // The group count sets the icons, while notificationList.size() sets the number in the
            // title. For example, 12 notifications from 3 apps show 12 in the title and three
            // icons.
            int groupCount = data.size();
            String buttonLabel = "";
            String titleLabelNotif = "";
            PackageInfo info;
            Drawable drawable;
            PackageManager pm = context.getPackageManager();

            if (groupCount == 0)
            {
                buttonLabel = context.getResources().getString(R.string.enter);
                titleLabelNotif = context.getResources().getString(R.string.no_notifications);

                contentView.setViewVisibility(R.id.notification_icon_layout, View.GONE);
            }
            else
            {
                buttonLabel = context.getResources().getString(R.string.remove);
                String label = String.format(titleLabel, "" + notificationList.size());
                titleLabelNotif = label;

                // cases fall through: one icon for each of the first seven apps, an extra marker beyond that
                switch (Math.min(groupCount, 8))
                {
                    // The switch enters at min(groupCount, 8) and each case falls into the next.
                    // With 3 groups, cases 3, 2 and 1 fill app_icon_3 down to app_icon_1 from
                    // data[2] down to data[0]. With 10 groups, case 8 only makes app_icon_8
                    // visible without setting an image, and cases 7 to 1 fill the first seven
                    // apps.
                    case 8:
                        contentView.setViewVisibility(R.id.app_icon_8, View.VISIBLE);

                    case 7:

                        // Icon slot N takes data.get(N-1). If that package is no longer installed,
                        // NameNotFoundException jumps to the catch and nothing is posted, not even
                        // the title.
                        info = pm.getPackageInfo(data.get(6).getPackageName(), 0);
                        drawable = info.applicationInfo.loadIcon(pm);
                        contentView.setViewVisibility(R.id.app_icon_7, View.VISIBLE);
                        // The icon is converted to a Bitmap before it is set on the RemoteViews.
                        contentView.setImageViewBitmap(R.id.app_icon_7, BitmapUtils.drawableToBitmap(drawable));

                    case 6:
                        info = pm.getPackageInfo(data.get(5).getPackageName(), 0);
                        drawable = info.applicationInfo.loadIcon(pm);
                        contentView.setViewVisibility(R.id.app_icon_6, View.VISIBLE);
                        contentView.setImageViewBitmap(R.id.app_icon_6, BitmapUtils.drawableToBitmap(drawable));

                    case 5:
                        info = pm.getPackageInfo(data.get(4).getPackageName(), 0);
                        drawable = info.applicationInfo.loadIcon(pm);
                        contentView.setViewVisibility(R.id.app_icon_5, View.VISIBLE);
                        contentView.setImageViewBitmap(R.id.app_icon_5, BitmapUtils.drawableToBitmap(drawable));

                    case 4:
                        info = pm.getPackageInfo(data.get(3).getPackageName(), 0);
                        drawable = info.applicationInfo.loadIcon(pm);
                        contentView.setViewVisibility(R.id.app_icon_4, View.VISIBLE);
                        contentView.setImageViewBitmap(R.id.app_icon_4, BitmapUtils.drawableToBitmap(drawable));

                    case 3:
                        info = pm.getPackageInfo(data.get(2).getPackageName(), 0);
                        drawable = info.applicationInfo.loadIcon(pm);
                        contentView.setViewVisibility(R.id.app_icon_3, View.VISIBLE);
                        contentView.setImageViewBitmap(R.id.app_icon_3, BitmapUtils.drawableToBitmap(drawable));

                    case 2:
                        info = pm.getPackageInfo(data.get(1).getPackageName(), 0);
                        drawable = info.applicationInfo.loadIcon(pm);
                        contentView.setViewVisibility(R.id.app_icon_2, View.VISIBLE);
                        contentView.setImageViewBitmap(R.id.app_icon_2, BitmapUtils.drawableToBitmap(drawable));

                    case 1:

                        info = pm.getPackageInfo(data.get(0).getPackageName(), 0);
                        drawable = info.applicationInfo.loadIcon(pm);
                        contentView.setViewVisibility(R.id.app_icon_1, View.VISIBLE);
                        contentView.setImageViewBitmap(R.id.app_icon_1, BitmapUtils.drawableToBitmap(drawable));

                    default:
                        break;
                }

            }

            contentView.setTextViewText(R.id.notification_title, titleLabelNotif);


            Intent notificationIntent = new Intent(context, MainActivity.class);
            String action = context.getPackageName() + NOTIFICATION_ACTION_SUFFIX;
            notificationIntent.setAction(action);


            // One PendingIntent serves both the button and the notification body, so a tap on
            // either opens MainActivity with NOTIFICATION_ACTION_SUFFIX and without the EXTRA_FROM
            // extra.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            contentView.setTextViewText(R.id.action_button, buttonLabel);
            contentView.setOnClickPendingIntent(R.id.action_button, contentIntent);


            // setAutoCancel(false) with setOngoing(true) keeps the notification after a tap and
            // stops the user from swiping it away.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,notificationChannelId)
                    .setSmallIcon(R.mipmap.notice_clean_icon)
                    .setContentTitle(titleLabelNotif)
                    .setAutoCancel(false).setContent(contentView).setContentIntent(contentIntent).setOngoing(true);
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setOngoing(true);


            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            //适配Android 8
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, channelName, NotificationManager.IMPORTANCE_LOW);
                nm.createNotificationChannel(notificationChannel);
            }
            // BOOST_NOTIFICATION_ID differs from the other ids, so this replaces only an earlier
            // summary.
            nm.notify(BOOST_NOTIFICATION_ID, builder.build());
        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException is caught; it is printed and the method returns without
            // notifying.
            e.printStackTrace();
        }

    }

    /**
     * Shows the formatted latest temperature with its unit and picks the status image from its
     * value. It also wires the main, boost, clean, CPU-cool and BatterySaverActivity tap targets.
     */
    public static Notification buildBoostNotification(Context context) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.boost_notification_layout);
        final String tempUnit = TemperatureUtils.getTemperatureUnit(context);
        String tempStr = TemperatureUtils.formatTemperatureValue(context, TemperatureHistory.getInstance().getLatestTemperature());
        // The unit follows the number by default; for language "ar" or "fa" the next step
        // overwrites this with the unit first.
        contentView.setTextViewText(R.id.boost_notification_cpu_temp_text, tempStr + tempUnit);

        String language = Locale.getDefault().getLanguage().toLowerCase();
        if(language.equals("ar") || language.equals("fa")){
            contentView.setTextViewText(R.id.boost_notification_cpu_temp_text, tempUnit + tempStr);
        }

        // Only digits and dots are kept, so "36.5" stays 36.5 but a decimal comma is dropped,
        // turning "36,5" into 365. If nothing numeric is left, Double.parseDouble throws
        // NumberFormatException, which this method does not catch.
        StringBuffer buffer = new StringBuffer("");
        for (int i = 0; i < tempStr.length(); i++){
            if((tempStr.charAt(i) >= '0' && tempStr.charAt(i) <= '9') || tempStr.charAt(i) == '.'){
                buffer.append(tempStr.charAt(i));
            }
        }
        double temp = Double.parseDouble(buffer.toString());
        //dynamic update notification image view
        if(temp > 37){
            contentView.setImageViewResource(R.id.boost_notification_cpucool_page_image, R.drawable.notification_temp_high);
        }else if(temp < 37 && temp > 30){
            contentView.setImageViewResource(R.id.boost_notification_cpucool_page_image, R.drawable.notification_temp_middle);
        }else if(temp < 30){
            contentView.setImageViewResource(R.id.boost_notification_cpucool_page_image, R.drawable.notification_temp_low);
        }

        //set main page onClick action
        Intent mainIntent = new Intent();
        // These lines look for the package's own activity that accepts ACTION_MAIN with
        // CATEGORY_DEFAULT. Every action-based tap target below is sent explicitly to that
        // component.
        mainIntent.setAction(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_DEFAULT);
        mainIntent.setPackage(context.getPackageName());
        // The first match is taken, and an empty result makes next() throw NoSuchElementException.
        // A null element skips all tap targets and leaves the content intent null.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(mainIntent, 0).iterator().next();
        PendingIntent contentIntent = null;
        if(info != null){
            String packageName = info.activityInfo.packageName;
            String className = info.activityInfo.name;
            // Every PendingIntent here uses request code 0. The differing actions keep the main,
            // boost, clean and CPU-cool PendingIntents apart, rather than FLAG_UPDATE_CURRENT
            // rewriting one shared instance.
            Intent notificationIntent = new Intent(context.getPackageName() + MAIN_ACTION_SUFFIX);
            notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
            ComponentName componentName = new ComponentName(packageName, className);
            notificationIntent.setComponent(componentName);
            // This PendingIntent also becomes the content intent for taps outside the buttons.
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.boost_notification_main_page, contentIntent);

            //set boost page onClick action
            Intent boostNotificationIntent = new Intent();
            boostNotificationIntent.setAction(context.getPackageName() + MEM_BOOST_ACTION_SUFFIX);
            boostNotificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
            boostNotificationIntent.setComponent(componentName);
            PendingIntent contentIntentBoost = PendingIntent.getActivity(context, 0, boostNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.boost_notification_boost_page, contentIntentBoost);

            //set clean page onClick action
            Intent cleanNotificationIntent = new Intent();
            cleanNotificationIntent.setAction(context.getPackageName() + CLEAN_ACTION_SUFFIX);
            cleanNotificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
            cleanNotificationIntent.setComponent(componentName);
            PendingIntent cleanContentIntent = PendingIntent.getActivity(context, 0, cleanNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.boost_notification_clean_page, cleanContentIntent);

            //set cpucool page onClick action
            Intent cpuCoolNotificationIntent = new Intent();
            cpuCoolNotificationIntent.setAction(context.getPackageName() + CPU_COOL_ACTION_SUFFIX);
            cpuCoolNotificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
            cpuCoolNotificationIntent.setComponent(componentName);
            PendingIntent cpuCoolContentIntent = PendingIntent.getActivity(context, 0, cpuCoolNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.boost_notification_cpucool_page, cpuCoolContentIntent);

            // This intent targets BatterySaverActivity by class with no action, so its component
            // is what sets it apart.
            Intent vpnIntent = new Intent(context, BatterySaverActivity.class);
            PendingIntent vpnPendingIntent = PendingIntent.getActivity(context, 0, vpnIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.boost_notification_vpn_page, vpnPendingIntent);
        }

        // The setAutoCancel(true) here is overridden just below.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,notificationChannelId)
                .setSmallIcon(R.mipmap.notification_small_icon)
                .setAutoCancel(true).setContent(contentView).setContentIntent(contentIntent);
        builder.setAutoCancel(false); // Avoid cancel boost notification from notification panel click.
        builder.setOngoing(true); // no dismissing possible
        builder.setPriority(Notification.PRIORITY_MAX); // bring up priority

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //适配Android 8
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, channelName, NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(notificationChannel);
        }
        Notification notification = builder.build();
        // Posting again under the same notificationId updates the shown boost notification in
        // place with the new temperature.
        nm.notify(notificationId, notification);
        return notification;
    }
}
