/*
 * Shared constants for the cloud trash query: JSON field names, item type codes, the debug switch
 * and the key used to encrypt query paths.
 */
package app.util;

public class TrashConstants {

    public static final String KEY_TYPE = "type";

    /**
     * Items of this type are kept by parseTrashItems with only their id and type.
     */
    public static final int TYPE_FILE = 1;

    public static final int TYPE_DEFAULT = 0;

    public static final String TAG = "TrashQueryCloud";

    /**
     * Not final, so it can be switched at run time; when true, TrashCloudJson logs request paths
     * and parsed items.
     */
    public static boolean DEBUG = false;

    /**
     * Passed to RsaCoder.encryptToBase64 for every segment of a query path and for the platform
     * and data names.
     */
    public static final String cipherKey = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAIx+"
                                              + "PDV03lrb3J0Jc8Oo9c9GjtND/dJSVyFKqIzC"
                                              + "evjbtz8oyBgdLqkgGC+wGtaX2BkwPImlP0o"
                                              + "A9Dfl6Zzu5e8CAwEAAQ==";

    public static final String decryptKey = "YOUR_PRIVATE_KEY";

    public static final String KEY_ID = "id";
    public static final String KEY_IDS = "ids";
    public static final String KEY_LANG = "lang";
    public static final String KEY_VCODE = "vcode";
    public static final String KEY_UTIME = "utime";
    public static final String KEY_PATH = "path";
    public static final String KEY_DESC = "desc";
    public static final String KEY_DESC_ID = "desc_id";
    public static final String KEY_LOCAL_DESC = "local_desc";
    public static final String KEY_INST_SUGG = "instSugg";
    public static final String KEY_INST_DESC = "instDesc";
    public static final String KEY_UNIN_SUGG = "uninSugg";
    public static final String KEY_UNIN_DESC = "uninDesc";
    public static final String KEY_APPS = "apps";
    public static final String KEY_PKG = "pkg";
    public static final String KEY_NAME = "name";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_LID = "lid";

    /**
     * Encrypted and joined with '|' to form the key of the one-level query object.
     */
    public static final String PLATFORM_NAME = "android";
    public static final String DATA_NAME = "data";

    public static final String KEY_VERSION = "version";
    /**
     * Same text as KEY_UTIME; both name the utime field.
     */
    public static final String KEY_UTIME_TS = "utime";



}
