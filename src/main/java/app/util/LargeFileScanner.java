/*
 * Finds large files that are neither images nor videos through the MediaStore Files table, records
 * each existing one as a LargeFileInfo and reports their combined size. Results are sorted largest
 * first after the cursor is read. Each exit path, including errors and cancellation, ends with a
 * progress update plus a LARGE_FILE report, so the handler can count this scanner as done.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;

public class LargeFileScanner extends TrashScanner2 {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; rows at or above this size are selected.
     */
    public static final long LARGE_FILE_MIN_SIZE = 10 * 1024 * 1024L;
    public static final String VOLUME_NAME = "external";
    private Context context3;

    public LargeFileScanner(Context context, TrashHandler trashHandler) {
        super(context, trashHandler);
        this.context3 = context;
    }

    @Override
    public void updateProgress(int progressStart) {
        if (!running) {
            running = true;
            scanLargeFiles(progressStart);
            running = false;
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void scanLargeFiles(int progressStart) {

        Cursor cursor = null;
        long total = 0;

        try {
            StringBuilder conditions = new StringBuilder();
            conditions.append(MediaStore.Files.FileColumns.SIZE
                    + " >= "
                    + LARGE_FILE_MIN_SIZE);
            // Columns are read by position below: 0 is the path, 1 is the size in bytes, and 2 is
            // the row id that deleteFiles later uses.
            cursor = context3.getContentResolver().query(
                    MediaStore.Files.getContentUri(VOLUME_NAME),
                    new String[]{MediaStore.Files.FileColumns.DATA,
                            MediaStore.Files.FileColumns.SIZE,
                            MediaStore.Files.FileColumns._ID},
                    conditions.toString(),
                    null,
                    null);


            if (null == cursor) {
                //游标为空
                handler.updateProgress(progressStart, null);
                handler.reportItem(TrashType.LARGE_FILE, 0L);
                return;
            }
            if (cursor.getCount() == 0) {
                //游标为0
                handler.updateProgress(progressStart, null);
                handler.reportItem(TrashType.LARGE_FILE, 0L);
                return;
            }
            while (cursor.moveToNext()) {
                // Cancellation still reports the total gathered so far, e.g. 25 MiB if files of 12
                // MiB and 13 MiB were added before the stop.
                if (cancelled) {
                    // 被强制停止
                    handler.updateProgress(progressStart, null);
                    handler.reportItem(TrashType.LARGE_FILE, total);
                    return;
                }
                String filePath = cursor.getString(0);
                if (TextUtils.isEmpty(filePath)) continue;
                // Rows with no recognised media category, or whose category starts with video or
                // image, are skipped.
                String mimeType = MediaTypes.getMediaCategory(filePath);
                if (TextUtils.isEmpty(mimeType) ||
                        mimeType.startsWith("video") ||
                        mimeType.startsWith("image")) {
                    continue;
                }
                long fileSize = cursor.getLong(1);
                long dbId = cursor.getLong(2);
                File file = new File(filePath);
                // Only files still present on disk add to the total and are recorded.
                if (new File(filePath).exists()) {
                    total += fileSize;
                    addLargeFile(file, filePath, fileSize, dbId);
                }
            }

            // Descending by sizeBytes, so a 30 MiB entry sorts before a 12 MiB one;
            // Collections.sort is stable, so equal sizes keep their cursor order.
            Collections.sort(recorder.getTrashes(TrashType.LARGE_FILE), new Comparator<ApkInfo>() {
                @Override
                public int compare(ApkInfo rank1, ApkInfo rank2) {
                    if (rank1.sizeBytes < rank2.sizeBytes) {
                        return 1;
                    } else if (rank1.sizeBytes > rank2.sizeBytes) {
                        return -1;
                    }
                    return 0;
                }
            });
            handler.updateProgress(progressStart, null);
            handler.reportItem(TrashType.LARGE_FILE, total);

        } catch (Exception e) {
            handler.updateProgress(progressStart, null);
            handler.reportItem(TrashType.LARGE_FILE, total);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void addLargeFile(File file, String filePath, long size, long dbId) {

        // Both size fields hold the MediaStore byte count, while lastModified comes from the file
        // on disk.
        LargeFileInfo largeFile = new LargeFileInfo();
        largeFile.id = dbId;
        largeFile.type = TrashType.LARGE_FILE;
        largeFile.fileName = file.getName();
        largeFile.lastModified = file.lastModified();
        largeFile.category = FileTypeUtils.getFileCategory(largeFile.fileName);
        largeFile.path = filePath;
        largeFile.fileCount = 1;
        largeFile.size = largeFile.sizeBytes = size;
        largeFile.selected = false;
        largeFile.expanded = false;

        // Files reached after cancellation are built but not recorded.
        if (!cancelled) {
            recorder.addTrash(TrashType.LARGE_FILE, largeFile);
        }
    }
}
