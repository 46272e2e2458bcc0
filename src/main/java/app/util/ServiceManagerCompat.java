/*
 * Looks up android.os.ServiceManager and its static getService method once, by reflection, in the
 * static initializer. getService then returns the binder registered under a name. If the class or
 * method is not found the method stays null, and getService returns null without reflecting.
 * Exceptions raised during a call are logged through DxLog and also give null.
 */
package app.util;

import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ServiceManagerCompat {
    private static final String TAG = "ServiceManagerCompat";
    private static final String SERVICE_MANAGER_CLASS_NAME = "android.os.ServiceManager";
    private static Class<?> serviceManagerClass;
    private static Method getServiceMethod;

    static {
        try {
            // initialize=false loads the class without running its static initializer until the
            // method is first invoked.
            serviceManagerClass = Class.forName(SERVICE_MANAGER_CLASS_NAME, false, Thread.currentThread().getContextClassLoader());
            getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
        } catch (ClassNotFoundException e) {
            DxLog.warn(TAG, "unexpected", e);
        } catch (NoSuchMethodException e) {
            DxLog.warn(TAG, "unexpected", e);
        }
    }

    public static IBinder getService(Object service) {
        if (getServiceMethod != null) {
            try {
                // The receiver is null because getService is static; a non-String argument makes
                // invoke throw IllegalArgumentException, caught by the last catch.
                return (IBinder) getServiceMethod.invoke(null, service);
            } catch (IllegalAccessException e) {
                DxLog.warn(TAG, "unexpected", e);
            } catch (InvocationTargetException e) {
                DxLog.warn(TAG, "unexpected", e);
            } catch (Exception e) {
                DxLog.warn(TAG, "unexpected", e);
            }
        }
        return null;
    }
}
