/*
 * Lists the device's external videos from MediaStore and reports one record for each file still on
 * disk. Progress is advanced per row, and the summed MediaStore sizes are reported at the end. A
 * failed, null or empty query reports a total of 0.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

public class VideoScanner extends TrashScanner2 {

    private static final String TAG = "VideoScanner";
    private Context appContext;

    public VideoScanner(Context context, TrashHandler handler) {
        super(context, handler);
        appContext = context;
    }

    /**
     * A call made while running is already true returns at once. running is cleared after the
     * query returns, including when it returns early.
     */
    @Override
    public void updateProgress(int totalProgress) {
        if (running) {
            return;
        }
        running = true;
        queryVideos(totalProgress);
        running = false;
    }

    /**
     * The projection order fixes the column indexes read below. A query exception or an empty
     * cursor reports full progress and 0, while a null cursor reports only 0. Cancelling returns
     * without reporting a total, and finally always closes the cursor.
     */
    private void queryVideos(int totalProgress) {
        Cursor cursor = null;
        try {
            cursor = appContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
                            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media._ID },
                    null, null, null);
        } catch (Exception e) {
            handler.updateProgress(totalProgress, null);
            handler.reportItem(TrashType.VIDEO_FILE, 0L);
            return;
        }
        try {
            if (cursor == null) {
                handler.reportItem(TrashType.VIDEO_FILE, 0L);
                return;
            }
            int count = cursor.getCount();
            if (count == 0) {
                handler.updateProgress(totalProgress, null);
                handler.reportItem(TrashType.VIDEO_FILE, 0L);
                return;
            }
            long totalSize = 0L;
            int index = 0;
            while (cursor.moveToNext()) {
                if (cancelled) {
                    return;
                }
                String path = cursor.getString(0);
                String title = cursor.getString(1);
                int duration = cursor.getInt(2);
                long size = cursor.getLong(3);
                long id = cursor.getLong(4);
                File file = new File(path);
                if (file.exists()) {
                    addVideoRecord(file, path, title, duration, size, id);
                    totalSize += size;
                }
                // index counts every row, including rows for missing files, so progress reaches
                // the end of the range only after the last row.
                int value = TrashScanner2.segmentShare(totalProgress, index, count);
                handler.updateProgress(value, path);
                index++;
            }
            handler.reportItem(TrashType.VIDEO_FILE, totalSize);
        } catch (Exception e) {
            handler.updateProgress(totalProgress, null);
            handler.reportItem(TrashType.VIDEO_FILE, 0L);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Each video counts as one item and starts unselected. Its size comes from MediaStore, not
     * from the file.
     */
    private void addVideoRecord(File file, String path, String title, int duration, long size, long id) {
        VideoInfo info = new VideoInfo();
        info.type = TrashType.VIDEO_FILE;
        info.path = path;
        info.name = file.getName();
        info.path = path;
        info.count = 1;
        info.size = size;
        info.duration = formatDuration(duration);
        info.title = title;
        info.id = id;
        info.enabled = false;
        info.selected = false;
        recorder.report(TrashType.VIDEO_FILE, info);
    }

    /**
     * Builds an hh:mm:ss string, for example 3725000 ms gives 1 hour, then 125000 ms left, 2
     * minutes and 5 seconds, so "01:02:05". Hours are not limited to two digits.
     */
    private String formatDuration(int durationMs) {
        int hours = durationMs / 3600000;
        int remaining = durationMs - hours * 60 * 60 * 1000;
        int minutes = remaining / 60000;
        int seconds = (remaining - minutes * 60 * 1000) / 1000;
        if (seconds >= 60) {
            seconds %= 60;
            minutes += seconds / 60;
        }
        if (minutes >= 60) {
            minutes %= 60;
            hours += minutes / 60;
        }
        String hh = hours < 10 ? "0" + String.valueOf(hours) : String.valueOf(hours);
        String mm = minutes < 10 ? "0" + String.valueOf(minutes) : String.valueOf(minutes);
        String ss = seconds < 10 ? "0" + String.valueOf(seconds) : String.valueOf(seconds);
        return hh + ":" + mm + ":" + ss;
    }
}
