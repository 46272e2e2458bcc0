/*
 * Static helpers that read device properties from the Android platform: API level, low-RAM flag,
 * CPU ABI and, through reflection, the serial number of the current user. The class also holds
 * shared constants such as the read-buffer size used by the file loaders.
 */
package app.util;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * 设备信息
 */
public class DeviceInfo {

    // 数据缓冲区
    public static int bufferSize = 1024;

    // 支持ABI
    public static String abiArmeabi = "armeabi";
    public static String abiArmeabiV7a = "armeabi-v7a";
    public static String abiX86 = "x86";

    /**
     * 获取系统版本号
     * @return 系统版本号，即Android系统的API版本。
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The context must be non-null; a missing ActivityManager counts as not low-end.
     */
    public static boolean isLowEndDevice(final Context context) {
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    /**
     * @return 当前Cpu ABI名称
     */
    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    /**
     * 通过反射获取当前用户的序列号
     * @param context 上下文
     * @return 用户序列号
     */
    public static String getUserSerialNumber(final Context context) {
        if (context == null) {
            return null;
        }

        Object userHandle = null;
        Object userManager = null;
        long serialNumber;

        userManager = context.getSystemService(Context.USER_SERVICE);
        if (userManager == null) {
            return null;
        }

        try {
            // 获取系统用户句柄
            Method method = android.os.Process.class.getMethod("myUserHandle");
            // myUserHandle is static, so the receiver passed to invoke is ignored.
            userHandle = method.invoke(android.os.Process.class);

            // 根据系统用户句柄获取用户序列号
            method = userManager.getClass().getMethod("getSerialNumberForUser", userHandle.getClass());
            // The reflected call returns a boxed Long, which the cast unboxes; any reflection
            // failure is printed and falls through to return null.
            serialNumber = (long)method.invoke(userManager, userHandle);

            // 将用户序列号转换为字符串
            return String.valueOf(serialNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
