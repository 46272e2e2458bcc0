/*
 * Receives scan events from TrashHandler: per-type totals, progress with the running size, finish,
 * cancel and reset.
 */
package app.util;

public interface ScanListener {
    void onItemScanned(TrashType type, long size);

    void onScanProgress(String path, int progress, long totalSize);

    void onScanFinished();

    void onScanCancelled();

    void onScanReset();
}
