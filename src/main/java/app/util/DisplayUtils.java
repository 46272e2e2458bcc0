/*
 * Loads resource bitmaps with or without density scaling, converts between dip and px, resizes
 * bitmaps, and changes framework internals through reflection. Density, density dpi, screen width
 * and screen height are read from the default display once and kept in static fields. Zero marks a
 * value not yet read, and resetCachedMetrics zeroes all four so the next getter call measures
 * again. dipToPx, pxToDip and dpToPxFloat all go through getDensity and share its cache.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.master.booster.BoostApplication;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DisplayUtils {
    static final int iconSizeSmallDp = 24;
    static final int iconSizeMediumDp = 32;
    static final int iconSizeLargeDp = 48;
    static final int bitmapCacheBytesSmall = 262144;
    static final int bitmapCacheBytes = 327680;
    static final int honeycombApiLevel = 11;
    static final int largeHeapBytes = 33554432;
    static final int bitmapCacheBytesAlt = 327680;


    static int cachedValueI = -1;
    static int cachedValueJ = -1;
    private static int cachedScreenHeight;
    private static int cachedScreenWidth;
    private static int cachedDensityDpi;
    private static float cachedDensity;

    /**
     * Shared by every getStatusBarHeight call, which overwrites it each time.
     */
    private static Rect visibleFrameRect = new Rect();

    /**
     * Load bitmap from a resource with inScaled disabled.
     */
    public static Bitmap loadBitmapUnscaled(int resId) {
        BitmapFactory.Options optionsToUse = new BitmapFactory.Options();
        // Decodes at the resource's own pixel size; setDensity then tags it with the device
        // density so drawing does not rescale it. A resource that can't be decoded leaves b null
        // and setDensity throws.
        optionsToUse.inScaled = false;

        Resources resources = BoostApplication.getInstance().getResources();
        Bitmap b = BitmapFactory.decodeResource(resources, resId, optionsToUse);
        b.setDensity(resources.getDisplayMetrics().densityDpi);

        return b;

    }

    /**
     * Load bitmap from a resource with inScaled enabled.
     */
    public static Bitmap loadBitmapScaled(Resources res, int resId) {
        BitmapFactory.Options optionsToUse = new BitmapFactory.Options();
        optionsToUse.inJustDecodeBounds = false;
        optionsToUse.inDither = false;
        // Scales from the resource folder's density to the density of res, then tags the bitmap
        // with the application's density, which may differ from res.
        optionsToUse.inScaled = true;

        Bitmap b = BitmapFactory.decodeResource(res, resId, optionsToUse);
        b.setDensity(BoostApplication.getInstance().getResources().getDisplayMetrics().densityDpi);

        return b;
    }

    /**
     * Clear input method leak.
     */
    public static void clearInputMethodLeak() {
        // patch for InputMethodManagerLeak

        try {
            // Nulls three view fields on the static mInstance; a null mInstance makes the field
            // sets throw NullPointerException, which is caught like the reflection failures.
            Class clz = ClassLoader.getSystemClassLoader().loadClass("android.view.inputmethod.InputMethodManager");
            Field instance = clz.getDeclaredField("mInstance");
            instance.setAccessible(true);
            Object object = instance.get(null);
            Field viewField = clz.getDeclaredField("mCurRootView");
            viewField.setAccessible(true);
            viewField.set(object, null);
            Field servedViewField = clz.getDeclaredField("mServedView");
            servedViewField.setAccessible(true);
            servedViewField.set(object, null);
            Field nextView = clz.getDeclaredField("mNextServedView");
            nextView.setAccessible(true);
            nextView.set(object, null);
        } catch (ClassNotFoundException e) {
        } catch (SecurityException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {
        } catch (NullPointerException e) {
        }

    }

    public static int dipToPx(Context context, int dip) {
        // Rounds half up, e.g. 7 dip at density 1.5 gives 10.5 + 0.5, truncated to 11.
        return (int) (getDensity(context) * (float) dip + 0.5F);
    }


    public static float dipToPxFloat(Context context, int dip) {
        // Adds the same 0.5 but keeps the fraction, e.g. 10 dip at density 2.0 gives 20.5.
        return getDensity(context) * (float) dip + 0.5F;
    }

    /**
     * Disable hardware renderer.
     */
    public static void disableHardwareRenderer() {
        if (Build.VERSION.SDK_INT <= 10) {
            return;
        }

        try {
            Class clz = ClassLoader.getSystemClassLoader().loadClass("android.view.HardwareRenderer");
            if (clz != null) {
                // Calls the static disable(true); any lookup or invocation failure is swallowed
                // and leaves the renderer unchanged.
                Method method = clz.getDeclaredMethod("disable", new Class[]{boolean.class});
                method.setAccessible(true);
                method.invoke(null, new Object[]{true});
            }
        } catch (SecurityException e) {
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    public static float getDensity(Context context) {
        // The context is used only on the first call and after resetCachedMetrics; later calls
        // ignore it and return the cached value.
        if (cachedDensity == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            cachedDensity = metrics.density;
        }
        return cachedDensity;
    }

    public static int getDensityDpi() {
        if (cachedDensityDpi == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) BoostApplication.getInstance().getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            cachedDensityDpi = metrics.densityDpi;
        }
        return cachedDensityDpi;
    }

    /**
     * Get screen width with pixel unit.
     */
    public static int getScreenWidthPx(Context context) {
        // The width from the first measurement stays until resetCachedMetrics, even after a
        // rotation.
        if (cachedScreenWidth == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            cachedScreenWidth = dm.widthPixels;
        }
        return cachedScreenWidth;
    }

    /**
     * Get screen height with pixel unit.
     */
    public static int getScreenHeightPx() {
        if (cachedScreenHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) BoostApplication.getInstance().getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            cachedScreenHeight = dm.heightPixels;
        }
        return cachedScreenHeight;
    }

    public static int pxToDip(Context context, int px) {
        // e.g. 100 px at density 3.0 gives 33.83, truncated to 33.
        return (int) ((float) px / getDensity(context) + 0.5F);
    }

    /**
     * Resize bitmap.
     *
     * @param newWidth     if width or height <= 0, return original bitmap
     */
    public static Bitmap resizeBitmap(Bitmap originBitmap, int newWidth, int newHeight, Bitmap.Config newConfig) {
        // check if need resize bitmap
        if (originBitmap != null
                && originBitmap.getWidth() == newWidth
                && originBitmap.getHeight() == newHeight) {
            // A matching size returns the original before the parameter checks, even when
            // newConfig is null.
            return originBitmap;
        }

        // check for parameters
        if (originBitmap == null || newWidth <= 0 || newHeight <= 0 || newConfig == null) {
            // A null bitmap, a size of zero or less, or a null config also returns the original,
            // unrecycled.
            return originBitmap;
        }

        // draw resized bitmap into the new bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(newWidth, newHeight, newConfig);
        resizedBitmap.setDensity(originBitmap.getDensity());
        Canvas canvas = new Canvas(resizedBitmap);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        canvas.drawBitmap(originBitmap,
                new Rect(0, 0, originBitmap.getWidth(), originBitmap.getHeight()),
                new Rect(0, 0, newWidth, newHeight), paint);

        // recycle
        originBitmap.recycle();

        // When a new bitmap comes back, the original has been recycled, so callers must stop using
        // it.
        return resizedBitmap;
    }

    public static void setViewCacheEnabled(View view, boolean enabled) {
        if (view != null) {
            // Enabling turns on drawing and the drawing cache; disabling turns both off, and a
            // ViewGroup also switches always-drawn-with-cache.
            view.setWillNotDraw(!enabled);
            view.setDrawingCacheEnabled(enabled);
            view.setWillNotCacheDrawing(!enabled);

            if (view instanceof ViewGroup) {
                ((ViewGroup) view).setAlwaysDrawnWithCacheEnabled(enabled);
            }
        }
    }

    public static int dpToPxFloat(Context context, float d) {
        // e.g. 2.5 dp at density 2.0 gives 5.5, truncated to 5.
        return (int) ((d * getDensity(context)) + 0.5F);
    }

    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        if (activity != null) {
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrameRect);
            // The frame's top is the height above the app's content; a null activity or a top of
            // zero or less gives 0.
            result = visibleFrameRect.top > 0 ? visibleFrameRect.top : 0;
        }
        return result;
    }

    public static void resetCachedMetrics(Configuration config) {
        // The configuration argument is not read, and cachedValueI and cachedValueJ are left as
        // they are.
        cachedDensity = 0;
        cachedDensityDpi = 0;
        cachedScreenWidth = 0;
        cachedScreenHeight = 0;
    }
}
