/*
 * Formats byte counts as short readable strings and parses numbers back out of text. formatBytes
 * and splitSize pick a unit by dividing by 1024, but splitSize moves up a unit once the value is
 * above 900 rather than at 1024. The kilobyte helpers scale by 1024 and reuse formatBytes. The
 * parse helpers return a caller-supplied default instead of throwing, and formatTemperature reads
 * its unit choice from GlobalPrefs.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.fastclean.ram.boost.junk.xgj.R;

import java.text.DecimalFormat;
import java.util.Locale;

public class SizeFormatter2 {
    public static String formatBytes(long headerSize) {
        return formatBytes(headerSize, true);
    }

    /**
     * Skips every leading character at or below a space, which covers ASCII control characters,
     * and also the non-breaking space. An input with nothing to skip is returned as the same
     * instance.
     */
    public static String trimLeadingWhitespace(String input) {
        int length = input.length();
        int i = 0;
        while (i < length && (input.charAt(i) <= ' ' || input.charAt(i) == '\u00a0')) {
            i++;
        }
        if (i > 0) {
            return input.substring(i);
        }
        return input;
    }

    public static String formatBytes(long bytes, boolean addEnding) {
        DecimalFormat dec = new DecimalFormat("#0.0");
        // The checks run from the largest unit down, and Locale.ENGLISH keeps a dot as the decimal
        // separator. For example, 1536 bytes gives "1.5KB", or "1.5K" without the ending.
        if (bytes >= 1024 * 1024 * 1024) {
            float f = bytes;
            f /= 1073741824;
            return String.format(Locale.ENGLISH, "%.1f", f) + "G" + ((addEnding) ? "B" : "");
        }
        if (bytes >= 1024 * 1024) {
            float f = bytes;
            f /= 1048576;
            return String.format(Locale.ENGLISH, "%.1f", f) + "M" + ((addEnding) ? "B" : "");
        }
        if (bytes >= 1024) {
            float f = bytes;
            f /= 1024;
            return String.format(Locale.ENGLISH, "%.1f", f) + "K" + ((addEnding) ? "B" : "");
        }
        return (bytes + ((addEnding) ? "B" : ""));
    }

    public static float parseFloatWithoutUnit(String s) {
        // Drops the last two characters as a unit suffix, so "1.5MB" parses as 1.5. A string
        // shorter than two characters makes substring throw.
        String s2 = s.substring(0, s.length() - 2);
        return Float.valueOf(s2);
    }

    public static String formatBytesDecimal(long bytes) {
        long KB = bytes >> 10;
        long MB = bytes >> 20;
        long GB = bytes >> 30;

        // Each branch divides the next-smaller truncated unit by 1024. For example, 1610612736
        // bytes gives MB 1536 and so "1.50 GB". Anything under 1024 bytes prints "0 KB".
        if (GB > 0)
            return String.format(Locale.ENGLISH, "%.2f", MB / 1024.0) + " GB";
        if (MB > 0)
            return String.format(Locale.ENGLISH, "%.2f", KB / 1024.0) + " MB";
        if (KB > 0)
            return String.format(Locale.ENGLISH, "%.2f", bytes / 1024.0) + " KB";

        return "0 KB";
    }

    public static String formatKilobytes(long i) {
        return formatBytes(i * 1024, true);
    }

    public static String formatKilobytesUnitless(long i) {
        return formatBytes(i * 1024, false);
    }

    /**
     * Returns the first run of ASCII digits anywhere in the string and ignores any sign, so
     * "v12.3" gives 12 and "-5" gives 5. A run too long for an int, or a string with no digits at
     * all, yields defaultValue.
     */
    public static int parseFirstInt(String s, int defaultValue) {
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            if (ch < '0' || ch > '9')
                continue;
            int j = i + 1;
            while (j < len) {
                ch = s.charAt(j);
                if (ch < '0' || ch > '9')
                    break;
                j++;
            }
            String proper = s.substring(i, j);
            try {
                return Integer.parseInt(proper);
            } catch (NumberFormatException nfe) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static int parseIntOrDefault(String s, int defaultValue) {
        // Catching Exception means a null string and a malformed string both return defaultValue.
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int parseIntOrZero(String s) {
        return parseIntOrDefault(s, 0);
    }

    public static long parseLongOrDefault(String s, long defaultValue) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns a two-element array holding the number text and the unit label. The arithmetic
     * treats the input as tenths of a degree Celsius: 250 gives "25.0" with the Celsius label, or
     * (2250 / 5 + 320) / 10 = "77.0" with the Fahrenheit label.
     */
    public static String[] formatTemperature(Context context, int temperature) {
        try {
            if (!GlobalPrefs.isCelsius()) { // Fahr
                float fahr = Math.round((temperature * 9) / 5 + 320) / 10.0f;
                String formatted = Float.toString(fahr);
                return new String[]{formatted, context.getString(R.string.fahrenheit)};
            } else { // Celsius
                double celsius = temperature / 10.0;
                String formatted = Double.toString(celsius);
                return new String[]{formatted, context.getString(R.string.celsius)};
            }
        } catch (NumberFormatException e) {
            Log.e("", e.getMessage());
        }

        // Reached only when the formatting above throws NumberFormatException. Callers then get
        // two empty strings rather than null.
        return new String[]{"", ""};
    }

    public static String formatSizeCompact(long headerSize) {
        // Joins the number and the unit from splitSize, so 2048 bytes gives "2.00KB".
        String result[] = splitSize(headerSize);
        String resultFormated = "0B";
        try {
            resultFormated = result[0] + result[1];
        } catch (Exception e) {
            resultFormated = "0B";
        }
        return resultFormated;
    }

    public static String[] splitSize(long j) {
        int mod = 1024;
        String unit = "B";
        float size = j;
        // Each step divides again only while the value exceeds 900. As a result, 1000 bytes
        // becomes about 0.98 KB rather than staying 1000 B.
        if (size > 900f) {
            unit = "KB";
            size /= mod;
        }
        if (size > 900f) {
            unit = "MB";
            size /= mod;
        }
        if (size > 900f) {
            unit = "GB";
            size /= mod;
        }
        if (size > 900f) {
            unit = "TB";
            size /= mod;
        }

        // Precision shrinks as the number grows: below 10 it shows two decimals (exactly zero
        // prints "0"), below 100 one decimal, and otherwise none. For example, 500000 bytes is
        // 488.28 KB and prints "488".
        String sizeFormated = (size < 10f) ? ((Float.compare(size, 0f) != 0) ? String.format(Locale.US, "%.2f", size) : String.valueOf(0)) : ((size < 100f) ? String.format(Locale.US, "%.1f", size) : String.format(Locale.US, "%.0f", size));

        return new String[]{sizeFormated, unit};
    }
}
