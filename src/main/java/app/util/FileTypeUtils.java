package app.util;

import android.text.TextUtils;

/**
 * Utility class for determining MIME types and file categories from file names.
 * Relies on MimeTypes for the lookup table.
 */
public final class FileTypeUtils {

    /**
     * Static helpers only; not instantiable.
     */
    private FileTypeUtils() { }

    /**
     * Get the MIME type string for a given file name or path.
     * @param name file name or full path
     * @return MIME type string
     */
    public static String getMimeType(String name) {
        return MimeTypes.getInstance().lookupMimeType(name);
    }

    /**
     * Determine the file category for a given file name or path.
     * @param name file name or full path
     * @return 1 image, 2 audio, 3 video, 4 document, 5 apk, 0 otherwise
     */
    public static int getFileCategory(String name) {
        final String mime = getMimeType(name);
        // Null or empty MIME from the resolver means category 0.
        if (TextUtils.isEmpty(mime)) {
            return 0;
        }
        // application/* types
        if (mime.startsWith("application")) {
            // Android package archive, category 5.
            if ("application/vnd.android.package-archive".equals(mime)) {
                return 5;
            }
            // Word, Excel and PowerPoint, both legacy and OpenXML forms, count as documents.
            if ("application/msword".equals(mime)
                || "application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(mime)
                || "application/vnd.openxmlformats-officedocument.wordprocessingml.template".equals(mime)
                || "application/vnd.ms-excel".equals(mime)
                || "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mime)
                || "application/vnd.openxmlformats-officedocument.spreadsheetml.template".equals(mime)
                || "application/vnd.ms-powerpoint".equals(mime)
                || "application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(mime)
                || "application/vnd.openxmlformats-officedocument.presentationml.template".equals(mime)
                || "application/vnd.openxmlformats-officedocument.presentationml.slideshow".equals(mime)) {
                return 4;
            }
            if ("application/x-flac".equals(mime)) {
                return 2;
            }
            return 0;
        }
        // image/* types
        if (mime.startsWith("image")) {
            return 1;
        }
        // video/* types
        if (mime.startsWith("video")) {
            return 3;
        }
        // audio/* types
        if (mime.startsWith("audio")) {
            return 2;
        }
        // text/* types
        if (mime.startsWith("text")) {
            return 4;
        }
        return 0;
    }
}
