/*
 * Process-wide mutable flags: enabled starts false and level starts at 1.
 */
package app.util;

public class RuntimeFlags {
    public static boolean enabled;
    public static int level = 1;
}
