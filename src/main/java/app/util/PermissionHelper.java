/*
 * A builder-style helper: with(), requestCode() and permissions() set what to ask for, and
 * request() asks the system for those not yet granted. The activity must pass its own
 * onRequestPermissionsResult call to the static method here. When any permission was refused, that
 * method calls the target's public no-argument method annotated with PermissionDenied for the same
 * request code.
 */
package app.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions; a denial is handed to the target's {@link PermissionDenied} method.
 */
public class PermissionHelper {
    private final Activity activity;
    private int requestCode;
    /**
     * This starts empty, so request() without a prior permissions() call does nothing.
     */
    private String[] permissions = new String[0];

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public PermissionHelper requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionHelper permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Requests only the permissions not yet granted; nothing happens when all are held.
     */
    public void request() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When nothing is missing, no request is made, and so no result callback arrives either.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions, int[] grantResults) {
        // A null or empty result array, which the system delivers when the request is interrupted,
        // counts as a denial.
        boolean denied = grantResults == null || grantResults.length == 0;
        if (grantResults != null) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    denied = true;
                }
            }
        }
        if (!denied) {
            return;
        }
        // getMethods lists only public methods, including inherited ones, so a non-public handler
        // is never found. The first match is invoked and the loop stops, with no fixed order among
        // several matches.
        for (Method method : target.getClass().getMethods()) {
            PermissionDenied annotation = method.getAnnotation(PermissionDenied.class);
            if (annotation != null && annotation.requestCode() == requestCode && method.getParameterTypes().length == 0) {
                try {
                    method.invoke(target);
                } catch (Exception e) {
                    // A failure inside the handler, or in reaching it, is rethrown unchecked
                    // rather than swallowed.
                    throw new RuntimeException(e);
                }
                return;
            }
        }
    }
}
