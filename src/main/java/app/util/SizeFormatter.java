package app.util;

import java.text.DecimalFormat;

/**
 * A simple file size formatter that formats bytes (long type) into strings,
 * such as "1G" or "5K".
 */
public class SizeFormatter {

    /**
     * Returns a human-readable version of the file size,
     * where the input represents a specific number of bytes.
     * If the size is at least 1GB, the size will be represented in GB
     * If the size is at least 1MB, the size will be represented in MB
     * If the size is at least 1KB, the size will be represented in KB
     * If the size is less than 1KB, the size will remain in bytes
     * @param size A file size in bytes
     * @param setSuffix Whether to append "B" to the unit
     * @return A human readable value of the file size
     */
    public static String formatSize(long size, boolean setSuffix) {
        DecimalFormat df = new DecimalFormat("#0.#");
        // Units step by 1024 and show at most one decimal: 1536 gives "1.5K", 1023 gives "1023".
        return size >= 1073741824 ? df.format(size / (float)1073741824) + "G" + (setSuffix ? "B" : "") :
            (size >= 1048576 ? df.format(size / (float)1048576) + "M" + (setSuffix ? "B" : "") :
                (size >= 1024 ? df.format(size / (float)1024) + "K" + (setSuffix ? "B" : "") :
                df.format(size) + (setSuffix ? "B" : "")));
    }

    public static String formatSizeValue(long size, boolean setSuffix, boolean onlyUnit) {
        DecimalFormat df = new DecimalFormat("#0.#");
        if (onlyUnit) {
            // Uses the same thresholds as formatSize, so the unit and value calls always agree for
            // one size.
            return size >= 1073741824 ? "G" + (setSuffix ? "B" : "") :
                (size >= 1048576 ? "M" + (setSuffix ? "B" : "") :
                    (size >= 1024 ? "K" + (setSuffix ? "B" : "") :
                    (setSuffix ? "B" : "")));
        } else {
            // value only, without the unit.
            return size >= 1073741824 ? df.format((size / (float)1073741824)) :
                (size >= 1048576 ? df.format((size / (float)1048576)) :
                    (size >= 1024 ? df.format((size / (float)1024)) :
                    df.format(size)));
        }
    }

    /**
     * Returns a String array containing the value and the unit symbol as 2
     * strings. (1.2KB => ["1.2", "KB"])
     *
     * @param size The size in bytes. (e.g. 1234)
     * @return The formatted size as a String array. (e.g. {"1.2", "KB"})
     */
    public static String[] splitSize(long size) {
        // The pattern always shows one decimal, so 1234 gives "1.2" and 512 gives "512.0".
        DecimalFormat df = new DecimalFormat("#0.0");
        String[] strings = new String[2];
        if (size >= 1024 * 1024 * 1024) {
            strings[0] = df.format(size / (1024 * 1024 * 1024f));
            strings[1] = "GB";
        } else if (size >= 1024 * 1024) {
            strings[0] = df.format(size / (1024 * 1024f));
            strings[1] = "MB";
        } else if (size >= 1024) {
            strings[0] = df.format(size / 1024f);
            strings[1] = "KB";
        } else {
            strings[0] = df.format(size);
            strings[1] = "B";
        }
        return strings;
    }

    /**
     * Truncates toward zero: 1.9 MB gives 1.
     */
    public static long toMegabytes(long size) {
        if (size < 1048576) {
            return 0;
        } else {
            return size / 1048576;
        }
    }
}
