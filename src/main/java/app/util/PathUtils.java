package app.util;

import java.util.Locale;

/**
 * Rule-path forms: normalizePath "tencent/micromsg" (bare, for hashing and splitting), toKey
 * "/tencent/micromsg" (as scan keys and stored rule paths).
 */
public final class PathUtils {
    private PathUtils() {
    }

    public static String normalizePath(String p) {
        if (p == null) return null;
        // Lower-casing with Locale.US keeps the result the same on every device locale. Runs of
        // slashes collapse; e.g. " /Tencent//MicroMsg/ " gives "tencent/micromsg".
        String s = p.trim().toLowerCase(Locale.US).replaceAll("/{2,}", "/");
        if (s.startsWith("/")) s = s.substring(1);
        if (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        return s;
    }

    /**
     * null stays null; everything else gets exactly one leading slash.
     */
    public static String toKey(String p) {
        return p == null ? null : "/" + normalizePath(p);
    }

    public static String normalizeName(String n) {
        return toKey(n);
    }
}
