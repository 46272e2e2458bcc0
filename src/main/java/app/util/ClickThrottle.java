/*
 * Throttles rapid repeat clicks per view by keeping each view's last click time in a static
 * WeakHashMap. isFastClick reports whether this click came within one second of that view's
 * previous one.
 */
package app.util;

import android.view.View;

import java.util.WeakHashMap;

public class ClickThrottle {
    private static final String TAG = "NoFastClickUtils";
    private static int clickIntervalMillis = 1000;
    private static long lastClickTime;
    private static WeakHashMap<View, Long> lastClickTimes = new WeakHashMap<View, Long>();

    public static boolean isFastClick(View view) {
        register(view);
        long curClickTime = System.currentTimeMillis();
        boolean isFast = true;
        if (lastClickTimes.containsKey(view)) {
            // The stored time is updated on every call, slow or fast, so a steady run of clicks
            // 800 ms apart counts as fast after the first.
            isFast = (curClickTime - lastClickTimes.get(view)) <= clickIntervalMillis;
            lastClickTimes.put(view, curClickTime);
        }
        return isFast;
    }

    public static void register(View view) {
        if (lastClickTimes.containsKey(view))
            return;

        // Seeding 0 makes a view's first click slow, since the current time minus 0 far exceeds
        // 1000 ms.
        lastClickTimes.put(view, 0L);
    }
}
