/*
 * Sync settings contract, with hour and day lengths in milliseconds.
 */
package app.util;

public interface SyncPolicy {
    long ONE_HOUR_MS = 3600000;
    long ONE_DAY_MS = 86400000;
    boolean isEnabled();
    long getPollIntervalMs();
    long getRetentionMs();
}
