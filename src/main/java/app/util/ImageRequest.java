/*
 * Base for image loads used by ImageCache: key names the image, and loadBitmap produces it or
 * returns null.
 */
package app.util;

import android.graphics.Bitmap;

public abstract class ImageRequest {
    protected static final String TAG = "ImageCacheRequest";
    public String key;

    public ImageRequest(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "ImageRequestData:key=" + key;
    };

    public abstract Bitmap loadBitmap();
}
