/*
 * Reads the device image library into album groups for the scanners, and deletes image, video or
 * file rows by id. One process-wide instance keeps the thumbnail map and album grouping between
 * calls, and each getInstance call replaces the shared resolver used by every query and delete. A
 * scan runs loadThumbnails, then the image query grouped by bucket, then sortAndDeliver.
 * MediaCallback receives per-image progress, then the albums, then the total. The delete methods
 * build an "_id in (...)" selection from the ids stored in scan results.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreHelper {

    private static MediaStoreHelper instance;
    static ContentResolver resolver;
    private static final String TAG = "MediaHelper";
    private static final String VOLUME_NAME = "external";

    /**
     * Maps an image id, as a decimal string, to its thumbnail file path; rebuilt at the start of
     * each image scan.
     */
    HashMap<String, String> thumbnailPaths = new HashMap<>();
    /**
     * Audio album rows as string maps, filled by readAlbums; nothing here clears it, so repeated
     * reads accumulate.
     */
    List<HashMap<String, String>> albums = new ArrayList<>();
    /**
     * Image groups keyed by bucket id; cleared at the start of each image scan and read by
     * sortAndDeliver.
     */
    HashMap<String, TrashGroup2> folders = new HashMap<>();
    /**
     * Set true once the image cursor has been walked to its end; nothing here resets it.
     */
    boolean loaded = false;

    private MediaStoreHelper() {

    }

    /**
     * Creates the single instance on the first call; synchronized, so two first calls cannot
     * create two. Each call swaps in the given resolver for every later query.
     */
    public synchronized static MediaStoreHelper getInstance(ContentResolver resolver) {
        if (instance == null) {
            instance = new MediaStoreHelper();
        }
        MediaStoreHelper.resolver = resolver;
        return instance;
    }

    private void loadThumbnails() {
        Cursor tCur = null;
        try {
            String[] thumbColumns = {MediaStore.Images.Thumbnails._ID,
                    MediaStore.Images.Thumbnails.IMAGE_ID,
                    MediaStore.Images.Thumbnails.DATA};

            // Failures are swallowed and leave the thumbnail map empty or partly filled, so image
            // entries then get a null thumbnail path.
            tCur = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, null, null, null);
            readThumbnails(tCur);
        } catch (Exception e) {
        } finally {
            if (null != tCur) {
                tCur.close();
            }
        }
    }

    private void readThumbnails(Cursor tCur) {
        // Keyed by the original image id rather than the thumbnail's own row id, so loadImages can
        // look up a thumbnail from an image row; e.g. IMAGE_ID 42 becomes key "42".
        if (tCur.moveToFirst()) {
            int tthumbID = tCur.getColumnIndex(MediaStore.Images.Thumbnails._ID);
            int tOrigID = tCur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int tPhotoID = tCur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            do {
                int id = tCur.getInt(tthumbID);
                int origId = tCur.getInt(tOrigID);
                String path = tCur.getString(tPhotoID);
                thumbnailPaths.put("" + origId, path);
            } while (tCur.moveToNext());
        }
    }

    private void readAlbums(Cursor albumCursor) {
        // Each album row becomes a map with the keys "_id", "album", "albumArt", "albumKey",
        // "artist" and "numOfSongs", with numbers stored as decimal strings.
        if (albumCursor.moveToFirst()) {
            int id = albumCursor.getColumnIndex(MediaStore.Audio.Albums._ID); // 专辑ID
            int album = albumCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM); // 专辑名
            int albumArt = albumCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART); // 专辑图片
            int albumKey = albumCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_KEY); // 唱片集的key
            int artist = albumCursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST); // 唱片集的歌手
            int numOfSongs = albumCursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS); // 唱片集的歌曲数

            do {
                int albumId = albumCursor.getInt(id);
                String albumTitle = albumCursor.getString(album);
                String albumImage = albumCursor.getString(albumArt);
                String albumKeyValue = albumCursor.getString(albumKey);
                String artistName = albumCursor.getString(artist);
                int songs = albumCursor.getInt(numOfSongs);

                HashMap<String, String> mapAlbum = new HashMap<String, String>();
                mapAlbum.put("_id", "" + albumId);
                mapAlbum.put("album", albumTitle);
                mapAlbum.put("albumArt", albumImage);
                mapAlbum.put("albumKey", albumKeyValue);
                mapAlbum.put("artist", artistName);
                mapAlbum.put("numOfSongs", "" + songs);

                albums.add(mapAlbum);
            } while (albumCursor.moveToNext());

        }
    }

    void loadImages(boolean cancelled, MediaCallback callback) {
        Cursor imagecursor = null;
        // Both maps are cleared before loading, so groups and thumbnails from an earlier scan do
        // not mix into this one.
        if (folders != null) {
            folders.clear();
        }
        if (thumbnailPaths != null) {
            thumbnailPaths.clear();
        }
        loadThumbnails();
        long total = 0;
        int index = 0;
        try {
            // Newest first by modification time; entries are re-sorted later within each album.
            String sort = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
            // The Video.Media constants here resolve to the same MediaColumns names, so they
            // select the image table's columns.
            String[] columns = {MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.PICASA_ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_MODIFIED
            };
            imagecursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, sort);

            // A null cursor returns with no callback at all, so the caller gets neither albums nor
            // a total.
            if (null == imagecursor) {
                //游标为空
                return;
            }
            // count includes rows whose file is missing, and it is passed to onImageFound as the
            // maximum.
            int count = imagecursor.getCount();
            if (count == 0) {
                //游标为0
                callback.onQueryEmpty();
                return;
            }
            if (imagecursor.moveToFirst()) {
                int photoIDIndex = imagecursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                int photoPathIndex = imagecursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                int photoNameIndex = imagecursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                int photoTitleIndex = imagecursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE);
                int photoSizeIndex = imagecursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
                int albumNameIndex = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int albumIdIndex = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int photoIDsIndex = imagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.PICASA_ID);
                int modifiedIndex = imagecursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
                do {
                    // 这里开始进入Cursor的遍历循环
                    if (cancelled) {
                        // 已经被强制停止
                        return;
                    }
                    // 获取图片的ID
                    String id = imagecursor.getString(photoIDIndex);
                    // 获取图片名称
                    String name = imagecursor.getString(photoNameIndex);
                    // 获取图片路径
                    String path = imagecursor.getString(photoPathIndex);
                    String title = imagecursor.getString(photoTitleIndex);
                    long size = imagecursor.getLong(photoSizeIndex);
                    String albumName = imagecursor.getString(albumNameIndex);
                    String albumId = imagecursor.getString(albumIdIndex);
                    String photoIds = imagecursor.getString(photoIDsIndex);
                    long modifiedTime = imagecursor.getLong(modifiedIndex);

                    // Rows whose file no longer exists are skipped and do not advance index. With
                    // 10 rows and 2 missing, the last onImageFound gets index 7 and count 10.
                    if (new File(path).exists()) {
                        total += size;
                        if (TextUtils.isEmpty(albumName)) {
                            albumName = "";
                        }
                        // Images are grouped by bucket id. A new group takes the bucket id as its
                        // summary and the bucket display name, or "" when empty, as its title.
                        TrashGroup2 mJunk = folders.get(albumId);
                        if (null == mJunk) {
                            mJunk = new TrashGroup2();
                            mJunk.summary = albumId;
                            folders.put(albumId, mJunk);

                            mJunk.type = TrashType.IMAGE_FILE;
                            mJunk.entries = new ArrayList<>();
                            mJunk.title = albumName;
                        }

                        // level counts the images in the group, and size/sizeBytes add up their
                        // bytes; files of 2 MB and 3 MB give level 2 and 5 MB.
                        mJunk.level++;
                        mJunk.size = mJunk.sizeBytes += size;
                        mJunk.selected = false;
                        mJunk.expanded = false;

                        // name holds the image row id that deleteImages uses, label the file path,
                        // path the thumbnail (null if none), and size the DATE_MODIFIED value.
                        TrashEntry secJunk = new TrashEntry();
                        secJunk.sizeBytes = size;
                        secJunk.name = id;
                        secJunk.label = path;
                        secJunk.selected = false;
                        secJunk.expanded = false;
                        secJunk.path = thumbnailPaths.get(id);
                        secJunk.size = modifiedTime;
                        mJunk.entries.add(secJunk);

                        callback.onImageFound(index, count, path);

                        index += 1;
                    }
                } while (imagecursor.moveToNext());
            }
            loaded = true;
            if (cancelled) {
                // 已经被强制停止
                return;
            }
            sortAndDeliver(callback);
            callback.onQueryTotal(total);
        } catch (Exception e) {
            // Any exception during the query or the loop is reported through onQueryEmpty.
            callback.onQueryEmpty();
        } finally {
            if (imagecursor != null) {
                imagecursor.close();
            }
        }
    }


    /**
     * Public entry point; runs the whole load on the calling thread and answers through the
     * callback.
     */
    public void scanImages(boolean cancelled, MediaCallback callback) {
        loadImages(cancelled, callback);
    }

    private void sortAndDeliver(MediaCallback callback) {
        List<TrashGroup2> albumList = new ArrayList<>();
        for (Map.Entry<String, TrashGroup2> entry : folders.entrySet()) {
            albumList.add(entry.getValue());
        }

        // Entries in each album are sorted by TrashEntry's own ordering and albums by
        // FOLDER_ORDER. An album titled exactly "Camera" is then moved to the front; if several
        // match, the last one seen is moved.
        if (albumList.size() > 0) {
            TrashGroup2 camera = null;
            for (TrashGroup2 album : albumList) {
                if (null == album) continue;
                if ("Camera".equals(album.title)) {
                    camera = album;
                }
                Collections.sort(album.entries);
            }
            Collections.sort(albumList, FOLDER_ORDER);
            if (null != camera) {
                albumList.remove(camera);
                albumList.add(0, camera);
            }
        }
        // Called even with an empty list when no image file exists.
        callback.onAlbumsLoaded(albumList);
    }

    /**
     * Every element must be a TrashEntry from loadImages, whose name is the image row id. The cast
     * sits outside the try, so another type throws to the caller. Ids 5 and 9 give the selection
     * "_id in (  5,9)". Deletion failures and the deleted-row count are discarded.
     */
    public void deleteImages(List<ApkInfo> images) {
        if (null == resolver) return;
        if (null == images || images.isEmpty()) return;
        int len = images.size();
        // The length only sets the builder's starting capacity.
        StringBuilder builder = new StringBuilder(len);
        builder.append("_id in (  ");
        for (int index = 0; index < len; index += 1) {
            TrashEntry image = (TrashEntry) images.get(index);
            builder
                    .append(image.name);
            if (index < len - 1) {
                builder.append(',');
            }
        }
        builder.append(")");
        try {
            int ret = resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, builder.toString(), null);
        } catch (Exception e) {
        }

    }

    /**
     * Only VideoInfo elements add their id to the selection on the video table; errors are printed
     * and otherwise ignored.
     */
    public void deleteVideos(List<ApkInfo> files) {
        if (null == resolver) return;
        if (null == files || files.isEmpty()) return;
        int len = files.size();
        StringBuilder builder = new StringBuilder(len);
        builder.append("_id in (  ");
        ApkInfo file = null;
        for (int index = 0; index < len; index += 1) {
            file = files.get(index);
            if (file instanceof VideoInfo) {
                VideoInfo videoFile = (VideoInfo) file;
                builder
                        .append(videoFile.id);
            }
            if (index < len - 1) {
                builder.append(',');
            }
        }
        builder.append(")");
        try {
            int ret = resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, builder.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void deleteFiles(List<ApkInfo> files) {
        if (null == resolver) return;
        if (null == files || files.isEmpty()) return;
        int len = files.size();
        StringBuilder builder = new StringBuilder(len);
        builder.append("_id in (  ");
        ApkInfo file = null;
        for (int index = 0; index < len; index += 1) {
            file = files.get(index);
            if (file instanceof LargeFileInfo) {
                LargeFileInfo videoFile = (LargeFileInfo) file;
                builder
                        .append(videoFile.id);
            }
            if (index < len - 1) {
                builder.append(',');
            }
        }
        builder.append(")");
        try {
            int ret = resolver.delete(
                    MediaStore.Files.getContentUri(VOLUME_NAME),
                    builder.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders groups with more entries first, e.g. 12 images before 4. A null group compares as
     * equal, and a first argument with a null entry list sorts after the second.
     */
    public final static Comparator<TrashGroup2> FOLDER_ORDER = new Comparator<TrashGroup2>() {
        public int compare(TrashGroup2 rank1, TrashGroup2 rank2) {

            if (rank1 == null || rank2 == null) {
                return 0;
            } else {
                if (rank1.entries == null) {
                    return 1;
                } else if (rank2.entries == null) {
                    return 0;
                } else {
                    if (rank1.entries.size() == rank2.entries.size()) {
                        return 0;
                    } else {
                        return rank1.entries.size() < rank2.entries.size() ? 1 : -1;
                    }
                }
            }
        }
    };
}
