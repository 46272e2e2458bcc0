/*
 * Reports hardware acceleration, answering false below API 11 without calling the view.
 */
package app.util;

import android.os.Build;
import android.view.View;

public class HardwareAccelUtils {

    public static boolean isViewHardwareAccelerated(View view) {
        return Build.VERSION.SDK_INT < 11 ? false : view.isHardwareAccelerated();
    }

}
