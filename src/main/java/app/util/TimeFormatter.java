/*
 * Turns a millisecond timestamp into a localized string with DateUtils, through a process-wide
 * singleton that holds the application context.
 */
package app.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Formats a post time: the time of day for today, else the date and time.
 */
public class TimeFormatter {
    private static TimeFormatter instance;

    private final Context context;

    private TimeFormatter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TimeFormatter getInstance(Context context) {
        if (instance == null) {
            instance = new TimeFormatter(context);
        }
        return instance;
    }

    public String formatTime(long millis) {
        int flags = DateUtils.FORMAT_SHOW_TIME;
        // Times outside today also get the date with a short month name, so older entries can be
        // told apart.
        if (!DateUtils.isToday(millis)) {
            flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
        }
        return DateUtils.formatDateTime(context, millis, flags);
    }
}
