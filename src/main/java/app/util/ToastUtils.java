/*
 * Shows text as a long or short toast using one shared Toast. It is created from the application
 * instance on the first call; later calls reuse it and only change its text and duration.
 */
package app.util;

import android.widget.Toast;

import com.master.booster.BoostApplication;

public class ToastUtils {
    private static Toast toast;

    public static void showLongToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(BoostApplication.getInstance(), text, Toast.LENGTH_LONG);
        } else {
            // Reusing the toast means each message replaces the previous one.
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    public static void showShortToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(BoostApplication.getInstance(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

}
