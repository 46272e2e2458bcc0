/*
 * Keeps a static registry of activities keyed by class, so code anywhere can look one up, test
 * whether it is still usable, or finish them all at once. Entries come in through addActivity and
 * leave through removeActivity or finishAll. The LinkedHashMap keeps insertion order, so finishAll
 * walks the activities oldest first.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActivityStack {
    public static HashMap<Class<?>, Activity> activities = new LinkedHashMap<>();

    public static void addActivity(Activity activity, Class<?> clazz) {
        ActivityStack.activities.put(clazz, activity);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static <T extends Activity> boolean isRunning(Class<T> clazz) {
        Activity activity = getActivity(clazz);
        // isDestroyed needs API 17, hence the annotation; an unregistered class yields false
        // through the null check.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isFinishedOrDestroyed(Activity activity) {
        try {
            // Older platforms lack isDestroyed, so only isFinishing is checked there; a
            // NoSuchMethodError falls through to the same check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return activity.isDestroyed() || activity.isFinishing();
            }
        } catch (NoSuchMethodError e) {
            // ignore
        }
        return activity.isFinishing();
    }

    public static <T extends Activity> T getActivity(Class<T> clazz) {
        return (T) activities.get(clazz);
    }

    public static void removeActivity(Activity activity) {
        if (activities.containsValue(activity)) {
            activities.remove(activity.getClass());
        }
    }

    public static void finishAll() {
        if (activities != null && activities.size() > 0) {
            for (Map.Entry<Class<?>, Activity> entry : activities.entrySet()) {
                if (!entry.getValue().isFinishing()) {
                    entry.getValue().finish();
                }
            }
        }
        activities.clear();
    }
}
