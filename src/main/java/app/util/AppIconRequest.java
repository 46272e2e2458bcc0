/*
 * Loads an app icon from an APK archive on disk, whose path is the request key, and scales it so
 * its longer side matches a size read once from a dimension resource. loadBitmap parses the
 * archive with PackageManager, turns the icon drawable into a bitmap, then resizes it. A failure
 * at any of these steps yields null, which ImageCache treats as nothing to show.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.BoostApplication;

public class AppIconRequest extends ImageRequest {

    /**
     * Shared by all instances and filled on the first construction; zero means the size has not
     * been read yet.
     */
    private static int iconWidth = 0;
    private static int iconHeight = 0;

    public AppIconRequest(String key) {
        super(key);
        if (iconWidth == 0) {
            Context context = BoostApplication.getInstance();
            // Width and height get the same pixel size, so scaled icons fit a square box.
            iconWidth = iconHeight = context.getResources().getDimensionPixelSize(
                    R.dimen.trash_second_list_icon_size);
        }
    }

    @Override
    public Bitmap loadBitmap() {
        Drawable icon = getAppIcon(key);
        if (icon == null) {
            return null;
        }
        Bitmap bitmap = toBitmap(icon);
        if (bitmap == null) {
            return null;
        }

        int org_width = bitmap.getWidth();
        int org_height = bitmap.getHeight();

        if (bitmap.getWidth() == iconWidth && bitmap.getHeight() == iconHeight) {
            return bitmap;
        } else {
            int scale_width;
            int scale_height;
            // Fits the longer side to the box and scales the other side by the aspect ratio, using
            // integer division. For a 96-pixel box, a 192x144 icon becomes 96x72 and a 100x100
            // icon becomes 96x96.
            if (org_width >= org_height) {
                scale_height = iconHeight * org_height / org_width;
                scale_width = iconWidth;
            } else {
                scale_width = iconWidth * org_width / org_height;
                scale_height = iconHeight;
            }
            bitmap = BitmapUtils.convertBitmap(bitmap, scale_width, scale_height,
                    Bitmap.Config.ARGB_8888, false);
            return bitmap;
        }

    }

    private static Drawable getAppIcon(String filePath) {
        PackageManager packageManager = BoostApplication.getInstance().getPackageManager();

        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageArchiveInfo(filePath, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (packageInfo == null) {
            return null;
        }

        ApplicationInfo appInfo = packageInfo.applicationInfo;
        // Pointing both source paths at the archive lets getApplicationIcon load the icon from the
        // APK's resources even though the package is not installed.
        if (Build.VERSION.SDK_INT >= 8) {
            appInfo.sourceDir = filePath;
            appInfo.publicSourceDir = filePath;
        }

        return packageManager.getApplicationIcon(appInfo);

    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // A bitmap-backed drawable hands back its own bitmap without any drawing.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                return bitmap;
            }
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables without a positive intrinsic size, such as colors reporting -1, cannot be
        // drawn into a sized bitmap and yield null.
        if (width > 0 && height > 0) {
            // Drawing uses a fresh drawable from the constant state so setBounds does not resize
            // the caller's drawable. Opaque drawables get the smaller RGB_565 format.
            Drawable.ConstantState constState = drawable.getConstantState();
            drawable = constState.newDrawable();
            Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ?
                    Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bitmap;
        }

        return null;
    }


}
