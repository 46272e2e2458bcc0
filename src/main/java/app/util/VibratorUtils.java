package app.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * 手机振动辅助类
 * 1.权限：android.permission.VIBRATE
 */
public class VibratorUtils {
    /**
     * 手机振动指定时长
     * @param context 上下文
     * @param milliseconds 振动时长，单位为毫秒
     */
    public static void vibrate2(final Context context, final long milliseconds) {
        if (context == null) {
            return;
        }

        // This needs the android.permission.VIBRATE permission.
        Vibrator vibrator = (Vibrator)context.getSystemService(context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    /**
     * 按指定模式振动，可选择重复。
     * @param context 上下文
     * @param pattern         停顿与振动时长交替排列，单位为毫秒
     * @param repeatForever   为true时从模式的第1项开始重复，否则只振动一遍
     */
    public static void vibratePattern(final Context context, final long[] pattern, final boolean repeatForever) {
        if (context == null) {
            return;
        }

        Vibrator vibrator = (Vibrator)context.getSystemService(context.VIBRATOR_SERVICE);
        // A repeat index of 1 loops from pattern[1], so the leading pause in pattern[0] plays only
        // once. The pattern needs at least 2 entries when repeating.
        vibrator.vibrate(pattern, repeatForever ? 1 : -1);
    }
}
