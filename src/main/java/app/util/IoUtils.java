/*
 * Static helpers for a null-or-empty collection check, directory creation, a cache key derived
 * from a string, and a quiet close handed to FileHelper.
 */
package app.util;

import java.io.Closeable;
import java.io.File;
import java.util.Collection;

public final class IoUtils {

    private IoUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static void createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** A disk-cache-safe key: the lower-case hex MD5 of the key. */
    public static String hashKey(String key) {
        String hash = CryptoUtils.md5(key);
        // When md5 yields null, the key falls back to its decimal hashCode with '-' swapped for
        // '_', so a hash of -42 becomes "_42".
        return hash != null ? hash.toLowerCase() : String.valueOf(key.hashCode()).replace('-', '_');
    }

    public static void closeQuietly(Closeable closeable) {
        FileHelper.closeQuietly(closeable);
    }
}
