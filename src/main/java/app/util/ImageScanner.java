/*
 * Scans images through the shared MediaStoreHelper and turns its callbacks into handler progress,
 * one IMAGE_FILE report and recorded album groups. The helper delivers albums before the total, so
 * groups are recorded before the report that can finish the scan.
 */
package app.util;

import android.content.Context;

import java.util.List;

public class ImageScanner extends TrashScanner2 {
    private static final String TAG = "ImageScanner";
    private int startIndex;
    private Context context2;

    public ImageScanner(Context context, TrashHandler trashHandler) {
        super(context, trashHandler);
        this.context2 = context;
    }

    @Override
    public void updateProgress(int lastProgressStart) {
        if (!running) {
            running = true;
            scanImages(lastProgressStart);
            running = false;
        }
    }

    private void scanImages(int progressStart) {
        this.startIndex = progressStart;
        MediaStoreHelper.getInstance(context2.getContentResolver()).scanImages(cancelled, callback);
    }


    MediaCallback callback = new MediaCallback() {
        @Override
        public void onQueryEmpty() {
            // Empty or failed queries still report zero bytes, so the handler's item count still
            // advances.
            handler.updateProgress(startIndex, null);
            handler.reportItem(TrashType.IMAGE_FILE, 0L);
        }

        @Override
        public void onImageFound(int currValue, int maxValue, String curPath) {
            int progress = TrashScanner2.segmentShare(startIndex, currValue, maxValue);
            handler.updateProgress(progress, curPath);
        }

        @Override
        public void onQueryTotal(long total) {
            handler.reportItem(TrashType.IMAGE_FILE, total);
        }

        @Override
        public void onAlbumsLoaded(List<TrashGroup2> albums) {
            for (TrashGroup2 group : albums) {
                recorder.addTrash(TrashType.IMAGE_FILE, group);
            }
        }
    };
}
