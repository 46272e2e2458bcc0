/*
 * Callback interface for scan progress: each scanned item with its type and size, a size total,
 * and completion.
 */
package app.util;

public interface ScanObserver
{
    void onItemScanned(int type, long size, TrashType junkType);

    void onTotalSize(long size);

    void onScanFinished2();
}
