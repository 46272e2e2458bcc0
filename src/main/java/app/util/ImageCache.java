/*
 * Loads bitmaps for ImageViews through three levels: a memory cache of soft references, a disk
 * cache under the external cache directory, and finally the request's own loadBitmap. A memory hit
 * is shown on the caller's thread. Otherwise load tags the view and hands the work to
 * TaskExecutor, whose task reads the disk or loads the bitmap, stores it in memory, posts it to
 * the view and writes new bitmaps to disk separately. pendingViews and the view tags stop a
 * recycled view from showing an image for a key it no longer wants.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;

import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.BoostApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageCache {

    private static final String TAG = "ImageCache";
    private static final String CACHE_DIR_NAME = "image_cache";
    /**
     * LruCache counts each entry as one unit by default, so this caps the memory cache at 100
     * bitmaps. The soft references may still be cleared by the garbage collector, which reads as a
     * miss.
     */
    private static final int MAX_MEMORY_ENTRIES = 100;
    private static final long DISK_CACHE_SIZE = 20 * 1024 * 1024;
    private static final int DEFAULT_INDEX = 0;
    private static ImageCache instance;
    private static Object LOCK = new Object();
    /**
     * These resource ids serve only as keys for View.setTag. The first holds whether the view
     * still waits for a loaded image; the second holds the key it waits for.
     */
    public static int PLACEHOLDER_ICON = R.drawable.ic_launcher_tiker;
    public static int APP_NAME_RES = R.string.app_name;

    private LruCache<String, SoftReference<Bitmap>> memoryCache;
    private DiskLruCache diskCache = null;

    /**
     * Maps each view to the key a load is in flight for, so repeated calls for the same view and
     * key start only one task. Access is guarded by synchronizing on the map.
     */
    private HashMap<ImageView, String> pendingViews;

    private File cacheDir;

    private ImageCache() {
        pendingViews = new HashMap<ImageView, String>();
        memoryCache = new LruCache<String, SoftReference<Bitmap>>(MAX_MEMORY_ENTRIES);
        initDiskCache();
    }

    private void initDiskCache() {
        // With no external cache directory this returns early and diskCache stays null, which
        // turns disk reads and writes into no-ops. Any error opening the cache is ignored the same
        // way.
        if (diskCache == null || diskCache.isClosed()) {
            try {
                if (cacheDir == null) {
                    File dir = BoostApplication.getInstance().getExternalCacheDir();
                    if (dir == null) {
                        return;
                    }
                    String path = dir.getPath();
                    IoUtils.createDir(path);
                    cacheDir = new File(dir, CACHE_DIR_NAME);
                    String dirPath = cacheDir.getAbsolutePath();
                    IoUtils.createDir(dirPath);
                }
                // Opens with app version 1 and one value per entry, capped at 20 MiB.
                diskCache = DiskLruCache.open(cacheDir, 1, 1, DISK_CACHE_SIZE);
            } catch (Exception e) {
            }
        }
    }

    public static ImageCache getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new ImageCache();
            }
        }
        return instance;
    }

    public void load(final ImageView imageView, final Drawable impacientDrawable,
                     final ImageRequest request) {

        if (request == null || request.key == null || imageView == null) {
            return;
        }

        // The converted key is used for memory, disk and tag lookups alike.
        final String key = IoUtils.hashKey(request.key);

        final SoftReference<Bitmap> cacheBM = memoryCache.get(key);
        final Bitmap cacheObj = cacheBM != null ? cacheBM.get() : null;
        if (cacheObj != null) {
            imageView.setImageBitmap(cacheObj);
            // Clearing the flag makes any task still running for this view skip posting its bitmap
            // over this one.
            imageView.setTag(PLACEHOLDER_ICON, false);
        } else {
            synchronized (pendingViews) {
                if (key.equals(pendingViews.get(imageView))) {
                    return;
                }
                pendingViews.put(imageView, key);
            }
            imageView.setTag(PLACEHOLDER_ICON, true);
            imageView.setTag(APP_NAME_RES, key);
            // reset for recycle
            if (null != impacientDrawable) {
                // Shows the placeholder at once so a recycled view does not keep its previous
                // image while loading.
                imageView.setImageDrawable(impacientDrawable);
            }
            TaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    Boolean isPlaceHolder = (Boolean) imageView.getTag(PLACEHOLDER_ICON);
                    Object appName = imageView.getTag(APP_NAME_RES);
                    // By the time the task runs, the view may have been rebound to another key or
                    // filled from memory; in that case the work is skipped.
                    if (isPlaceHolder && key.equals(appName)) {
                        Bitmap cacheBitmap = null;
                        Bitmap bitmap = readFromDisk(key);
                        if (bitmap == null) {
                            bitmap = request.loadBitmap();
                            // Only a freshly loaded bitmap is written back, since one read from
                            // disk is already stored there.
                            cacheBitmap = bitmap;
                        }
                        if (bitmap != null) {
                            memoryCache.put(key, new SoftReference<Bitmap>(bitmap));
                            final Bitmap uiBitmap = bitmap;
                            TaskExecutor.postUi(new Runnable() {
                                @Override
                                public void run() {
                                    Boolean isPlaceHolder = (Boolean) imageView
                                            .getTag(PLACEHOLDER_ICON);
                                    Object appName = imageView.getTag(APP_NAME_RES);
                                    // Checked again on the UI side because the view can be rebound
                                    // between loading and posting.
                                    if (isPlaceHolder && key.equals(appName)) {
                                        imageView.setImageBitmap(uiBitmap);
                                    }

                                }
                            });
                        }

                        if (cacheBitmap != null) {
                            final Bitmap writeBitmap = cacheBitmap;
                            TaskExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    writeToDisk(key, writeBitmap);
                                }
                            });
                        }
                        // The pending mark is removed on both paths so a later load for the same
                        // view and key can start again.
                        synchronized (pendingViews) {
                            pendingViews.remove(imageView);
                        }

                    } else {
                        synchronized (pendingViews) {
                            pendingViews.remove(imageView);
                        }
                    }
                }
            });
        }
    }

    private Bitmap readFromDisk(String key) {
        Bitmap bitmap = null;
        if (diskCache != null) {
            InputStream is = null;
            try {
                DiskLruCache.Snapshot snapshot = diskCache.get(key);
                if (snapshot != null) {
                    is = snapshot.getInputStream(DEFAULT_INDEX);
                    if (is != null) {
                        bitmap = BitmapFactory.decodeStream(is);
                    }
                }
            } catch (IOException e) {
            } finally {
                IoUtils.closeQuietly(is);
            }
        }
        return bitmap;
    }

    private void writeToDisk(String key, Bitmap bitmap) {
        if (key == null || bitmap == null || diskCache == null) {
            return;
        }
        OutputStream os = null;
        try {
            DiskLruCache.Editor editor = null;
            DiskLruCache.Snapshot snapshot = diskCache.get(key);
            if (snapshot == null) {
                editor = diskCache.edit(key);
            } else {
                // An existing entry is edited through its snapshot after closing the snapshot's
                // stream. When edit returns null, because the entry is already being edited or has
                // changed, the write is skipped.
                snapshot.getInputStream(DEFAULT_INDEX).close();
                editor = snapshot.edit();
            }
            if (editor != null) {
                os = editor.newOutputStream(DEFAULT_INDEX);
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                editor.commit();
            }

            diskCache.flush();
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(os);
        }
    }
}
