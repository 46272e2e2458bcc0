/*
 * Reports whether the app may use a permission or capability. From API 23 it asks
 * PermissionChecker. On older releases, where permissions are granted at install, it probes the
 * camera and external storage by actually using them and treats every other permission as granted.
 * Overlay access is checked separately through Settings.canDrawOverlays.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.master.booster.BoostApplication;

import java.io.File;
import java.io.FileOutputStream;

public class PermissionUtils {
    private static final String TAG = "PermissionUtils";
    public static final String PERMISSION_WRITE_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String PERMISSION_OVERLAY = "android.permission.SYSTEM_ALERT_WINDOW";

    public static boolean checkPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            int result = PermissionChecker.checkSelfPermission(context, permission);
            return result == PackageManager.PERMISSION_GRANTED;
        } else {
            // Before API 23 only CAMERA and the two storage permissions are probed; any other
            // permission returns true.
            if (android.Manifest.permission.CAMERA.equals(permission)) {
                return canUseCamera();
            } else if (android.Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                    || android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                return canWriteExternalStorage();
            } else {
                return true;
            }
        }
    }

    @TargetApi(23)
    public static boolean canDrawOverlays(Context context) {
        // Below API 23 drawing overlays is reported as allowed without any check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context.getApplicationContext());
    }

    public static boolean canUseCamera() {
        Camera camera = null;
        boolean canUse = false;
        try {
            camera = Camera.open();
            // Opening the camera is not enough; the parameters round trip must also succeed before
            // canUse is set.
            camera.setParameters(camera.getParameters());
            canUse = true;
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        // Release runs outside the first try, so an opened camera is freed whether or not the
        // parameter step threw.
        try {
            if (camera != null) {
                camera.release();
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }

        return canUse;
    }

    public static boolean canWriteExternalStorage() {
        File file;
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return false;
        }
        try {
            // Writes a small file named write.txt at the storage root, then deletes it. The result
            // is false if storage is not mounted or the write throws.
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "write.txt");
            FileOutputStream outStream = new FileOutputStream(file);
            byte[] buff = "test".getBytes("UTF-8");
            outStream.write(buff);
            outStream.close();
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            return false;
        }
        if (file.exists()) {
            file.delete();
        }

        return true;
    }

    /**
     * Equivalent to checkPermission with the application context and WRITE_EXTERNAL_STORAGE, so
     * before API 23 it runs the file-write probe.
     */
    public static boolean checkStoragePermission() {
        return checkPermission(BoostApplication.getInstance(), PERMISSION_WRITE_STORAGE);
    }

}
