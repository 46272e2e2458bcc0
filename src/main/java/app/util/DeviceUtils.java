/*
 * Static helpers for screen and display sizes, dp conversion, device-model checks, a short
 * vibration, the soft keyboard height and total RAM. Most read system services from the given
 * context, while getTotalMemory uses the application singleton. Hidden platform values are reached
 * by reflection and fall back to 0 on failure. The real-size getters share the cached model check
 * isMix2.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.master.booster.BoostApplication;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public class DeviceUtils {

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Unlike the two getters above, asks the passed context itself for the window manager.
     */
    public static Point getDisplaySize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static int getStatusBarHeight(Context context) {

        try {
            // Reads the status_bar_height resource id from the platform's internal dimen class by
            // reflection and resolves it to pixels with this context's resources; any failure is
            // printed and yields 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());

            return context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;

    }

    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies by the display density before rounding, so 16 dp at density
        // 2.0 gives 32 px and 10.3 dp at density 1.5 gives 15 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    private static final String MEIZU = "meizu";

    public static boolean isMeizu() {
        if (MEIZU.equalsIgnoreCase(Build.MANUFACTURER) || MEIZU.equalsIgnoreCase(Build.BRAND)) {
            return true;
        }
        return false;
    }

    private static final String XIAOMI = "xiaomi";

    /**
     * Matches manufacturer or board, not brand as the check above does, or a model name containing
     * the lowercase substring below.
     */
    public static boolean isXiaomi() {
        boolean xiaomi = XIAOMI.equalsIgnoreCase(Build.MANUFACTURER) || XIAOMI.equalsIgnoreCase(Build.BOARD);
        boolean redmi = false;
        if (!TextUtils.isEmpty(Build.MODEL) && Build.MODEL.toLowerCase().contains("redmi")) {
            redmi = true;
        }
        return xiaomi || redmi;

    }

    /**
     * Caches the model check for the process lifetime, since Build.MODEL does not change while
     * running; null means not yet computed.
     */
    private static Boolean isMix2Cache = null;

    public static boolean isMix2() {
        if (isMix2Cache != null) {
            return isMix2Cache;
        }
        if (Build.MODEL.toLowerCase().equals("mix 2")) {
            isMix2Cache = true;
        } else {
            isMix2Cache = false;
        }
        return isMix2Cache;
    }

    private static final String OPPO = "oppo";

    public static boolean isOppo() {
        return OPPO.equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static final String VIVO = "vivo";

    public static boolean isVivo() {
        return VIVO.equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static final String HUAWEI = "HUAWEI";

    private static final String HONOR = "HONOR";

    /**
     * True for either constant in the brand, but only the first constant is checked against the
     * manufacturer.
     */
    public static boolean isHuawei() {
        return HUAWEI.equalsIgnoreCase(Build.MANUFACTURER) || HUAWEI.equalsIgnoreCase(Build.BRAND) || HONOR.equalsIgnoreCase(Build.BRAND);
    }

    private static final String ZTE_C2016_MODEL = "zte c2016";

    public static boolean isZteC2016() {
        String model = Build.MODEL;
        return model != null && model.toLowerCase().contains(ZTE_C2016_MODEL);
    }

    private static final String ZUK_Z1_MODEL = "zuk z1";

    public static boolean isZukZ1() {
        String model = Build.MODEL;
        return model != null && model.toLowerCase().contains(ZUK_Z1_MODEL);
    }

    public static boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout; large and xlarge layouts both compare at or
        // above large, so both count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;

    }

    private static final String ASUS_X00PD_MODEL = "ASUS_X00PD";

    public static boolean isAsusX00pd() {
        String model = Build.MODEL;
        return model != null && model.equalsIgnoreCase(ASUS_X00PD_MODEL);
    }
    private static final String NEXUS_5_MODEL = "Nexus 5";
    public static boolean isNexus5() {
        return NEXUS_5_MODEL.equalsIgnoreCase(Build.MODEL);
    }

    @SuppressLint("CheckResult")
    public static void vibrateBriefly(Context context) {
        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // 震动100毫秒，然后通过定时器取消
        vibrator.vibrate(100);
        Observable.timer(100, TimeUnit.MILLISECONDS).subscribe(
                new Consumer() {
                    public void cancelVibration(Long tick) {
                        vibrator.cancel();
                    }

                    @Override
                    public void accept(Object o) {
                        // The raw Consumer receives the timer's Long tick as Object, so the cast
                        // matches what the timer emits.
                        cancelVibration((Long) o);
                    }
                });
    }

    /**
     * 获取屏幕真实宽度
     */
    public static int getRealWidth(Context context) {
        DisplayMetrics point = new DisplayMetrics();
        ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(point);
        // In landscape on a device where isMix2 holds, returns a fixed 2160 instead of the
        // measured width; otherwise the full real width, including system decoration.
        if (point.widthPixels > point.heightPixels) {
            if (isMix2()) {
                return 2160;
            }
        }
        return point.widthPixels;
    }

    /**
     * get real height
     */
    public static int getRealHeight(Context context) {
        DisplayMetrics point = new DisplayMetrics();
        ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(point);
        // Mirrors getRealWidth: only portrait orientation on that model takes the fixed 2160.
        if (point.heightPixels > point.widthPixels) {
            if (isMix2()) {
                return 2160;
            }
        }
        return point.heightPixels;
    }


    /**
     * get the height of the inputMethod windows.
     */
    public static int getInputMethodWindowHeight(@NonNull Context context) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            Class<?> immClass = imm.getClass();
            Method method = null;
            try {
                // Calls a hidden InputMethodManager method by reflection; a missing service or any
                // of the three caught reflection failures gives 0.
                method = immClass.getDeclaredMethod("getInputMethodWindowVisibleHeight");
                method.setAccessible(true);
                return (Integer) method.invoke(imm);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }
    /**
     * 获取手机RAM大小
     */
    public static long getTotalMemory() {
        // Uses the application singleton, so it needs no caller context; totalMem is in bytes.
        ActivityManager manager = (ActivityManager) BoostApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(mi);
        return mi.totalMem;
    }
}
