/*
 * Broadcast receiver that ignores the intent and, on every broadcast it receives, asks
 * TrashManager to check its scan interval.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final boolean DEBUG = false;
    private static final String TAG = "NetworkChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        TrashManager.getInstance().checkScanInterval();
    }
}
