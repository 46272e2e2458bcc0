/*
 * Trash categories that TrashData uses as keys to group scanned items.
 */
package app.util;

public enum TrashType {
    EMPTY_FOLDER,
    UNINSTALLED_APP,
    APP_TRASH_FILE,
    THUMBNAIL,
    LOG_FILE,
    TEMP_FILE,
    APK_FILE,
    LARGE_FILE,
    APP_CACHE,
    APP_MEM,
    VIDEO_FILE,
    IMAGE_FILE;
}
