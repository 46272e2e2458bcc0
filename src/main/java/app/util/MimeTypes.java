package app.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves a file name to a MIME type from its extension, using a small override table first and
 * then Android's MimeTypeMap. Unknown or missing extensions give an empty string. Override entries
 * hold a bare category such as "audio" rather than a type/subtype pair, which callers that split
 * on '/' still handle.
 */
public class MimeTypes {

    /**
     * Created eagerly at class load, so getInstance's null check only matters if this field is
     * ever cleared; the synchronized getter keeps a later rebuild to one thread at a time.
     */
    private static MimeTypes INSTANCE = new MimeTypes();

    public synchronized static MimeTypes getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new MimeTypes();
        }
        return INSTANCE;
    }

    public static final String MIME_FLAC = "application/x-flac";
    public static final String MIME_APK = "application/vnd.android.package-archive";
    public static final String MIME_DOC = "application/msword";
    public static final String MIME_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public static final String MIME_DOTX = "application/vnd.openxmlformats-officedocument.wordprocessingml.template";
    public static final String MIME_XLS = "application/vnd.ms-excel";
    public static final String MIME_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public static final String MIME_XLTX = "application/vnd.openxmlformats-officedocument.spreadsheetml.template";
    public static final String MIME_PPT = "application/vnd.ms-powerpoint";
    public static final String MIME_PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    public static final String MIME_POTX = "application/vnd.openxmlformats-officedocument.presentationml.template";
    public static final String MIME_PPSX = "application/vnd.openxmlformats-officedocument.presentationml.slideshow";

    /**
     * Keys include the leading dot and are lower case, matching what lookupMimeType builds before
     * it looks them up.
     */
    private Map<String, String> extensionCategories;

    private MimeTypes() {
        initExtensionCategories();
    }

    private void initExtensionCategories() {
        extensionCategories = new HashMap<>();

        extensionCategories.put(".opus", "audio");
        extensionCategories.put(".ogg", "audio");
    }

    /**
     * Worked example: "Clip.MP4" gives ".MP4", then ".mp4", which is not an override, so "mp4"
     * goes to MimeTypeMap; "song.OGG" returns "audio" straight from the table.
     */
    public String lookupMimeType(String uri) {
        String ext = getExtension(uri);
        String type = "";

        // A null or empty extension, from a null name or a name with no dot, skips all lookups and
        // returns "".
        if (!TextUtils.isEmpty(ext)) {
            ext = ext.toLowerCase();

            if (extensionCategories.containsKey(ext)) {
                return extensionCategories.get(ext);
            }

            // substring(1) drops the leading dot, because MimeTypeMap expects the bare extension.
            String result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1));
            if (result != null) {
                type = result;
            }
        }

        return type;
    }

    /**
     * Returns everything from the last dot, dot included: "a.tar.gz" gives ".gz", "README" gives
     * "", and null gives null.
     */
    public static String getExtension(String name) {
        String ext = null;
        if (name != null) {
            int n = name.lastIndexOf(".");
            ext = n >= 0 ? name.substring(n) : "";
        }
        return ext;
    }
}
