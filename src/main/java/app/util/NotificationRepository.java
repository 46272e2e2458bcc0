/*
 * Keeps the records of blocked notifications as one JSON array string under a single
 * SharedPreferences key, behind a process-wide singleton. Every method is synchronized on that
 * instance, so the read, append and write in add cannot interleave with another add or a clear and
 * lose a record. The array grows with each add until clear removes the key.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The blocked notifications, each a record {packageName, title, postTime, message}, kept as one
 * JSON array in SharedPreferences.
 */
public class NotificationRepository {
    private static final String PREFS_NAME = "notification_records";
    private static final String KEY_RECORDS = "records";

    private static NotificationRepository instance;

    private final SharedPreferences prefs;

    private NotificationRepository(Context context) {
        // Holding the application context means the singleton never keeps the caller's activity
        // alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized NotificationRepository getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationRepository(context);
        }
        return instance;
    }

    public synchronized List<JSONObject> getNotifications() {
        List<JSONObject> records = new ArrayList<>();
        try {
            // A missing key parses as an empty array; stored JSON that fails to parse is logged,
            // and any records read before the error are returned.
            JSONArray array = new JSONArray(prefs.getString(KEY_RECORDS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                records.add(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    public synchronized void add(String packageName, String title, long postTime, String message) {
        try {
            // Each add parses and rewrites the whole array, so its cost grows with the number of
            // records stored.
            JSONArray array = new JSONArray(prefs.getString(KEY_RECORDS, "[]"));
            array.put(new JSONObject().put("packageName", packageName).put("title", title)
                    .put("postTime", postTime).put("message", message));
            prefs.edit().putString(KEY_RECORDS, array.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized void clear() {
        prefs.edit().remove(KEY_RECORDS).apply();
    }
}
