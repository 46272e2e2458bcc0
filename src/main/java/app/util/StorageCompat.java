/*
 * Method handles are resolved once in the static initializer and stay null when the platform lacks
 * them. Each query invokes its handle with no receiver, since both methods are static, and maps a
 * missing handle or a caught reflective failure to a fixed default instead of throwing.
 */
package app.util;

import android.os.Environment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Looks up external storage methods of {@link Environment} by reflection.
 */
@Deprecated
public class StorageCompat {

    private static Method emulatedMethod = null;
    private static Method removableMethod = null;

    static {
        try {
            // A null Class array means the no-argument signature; NoSuchMethodException is
            // swallowed so the field stays null and the query uses its fallback.
            emulatedMethod = Environment.class.getMethod("isExternalStorageEmulated", (Class[])null);
        } catch (NoSuchMethodException e) {}
        try {
            removableMethod = Environment.class.getMethod("isExternalStorageRemovable", (Class[])null);
        } catch (NoSuchMethodException e) {}
    }

    /**
     * @return false if the method is unavailable or fails
     * 是否有外部储存空间独立于单独的分区和外部空间无论是否有可拆卸的，
     */
    public static boolean isEmulated(){
        if(emulatedMethod != null) {
            // An exception thrown inside the platform method arrives wrapped in
            // InvocationTargetException and so also yields false rather than propagating.
            try {
                return ((Boolean) emulatedMethod.invoke((Object[]) null, (Object[]) null));
            } catch (IllegalArgumentException e) {
                return false;
            } catch (IllegalAccessException e) {
                return false;
            } catch (InvocationTargetException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * @return true if the method is unavailable or fails
     * 能被人工地从设备上移除出去
     */
    public static boolean isRemovable(){
        if(removableMethod != null) {
            // As in isEmulated, a failure inside the invoked method is wrapped in
            // InvocationTargetException and maps to the fallback, here true.
            try {
                return ((Boolean) removableMethod.invoke((Object[]) null, (Object[]) null));
            } catch (IllegalArgumentException e) {
                return true;
            } catch (IllegalAccessException e) {
                return true;
            } catch (InvocationTargetException e) {
                return true;
            }
        }
        return true;
    }

}
