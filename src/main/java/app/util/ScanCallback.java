/*
 * Receives junk scan events (start, progress in percent, finish and cancel) and exposes the
 * current progress.
 */
package app.util;

/**
 * 垃圾扫描回调
 */
public interface ScanCallback {
    void onStart();

    /**
     * @param progressInPercent 当前的扫描进度
     */
    void onProgress(int progressInPercent);

    int getProgress();

    void onFinish();

    void onCancel();
}
