/*
 * Shared constant values for time spans in milliseconds, byte sizes, intent actions and extra
 * keys, plus a few values read from the running application when the class is loaded.
 */
package app.util;

import com.master.booster.BoostApplication;

public class AppConstants {

    public static final long ONE_HOUR = 3600 * 1000L;
    public static final int DEFAULT_FLAG = 0;
    public static final float SCALE_FACTOR = 0.80110615f;
    public static final byte TYPE_FIRST = 0x01;
    public static final byte TYPE_SECOND = 0x02;
    public static final int MEMORY_LEVEL = 105;
    public static final String PSAFE_PACKAGE_NAME = "com.psafe.msuite";
    public static final boolean FLAG_ENABLED = true;
    public static final String ACTION_PERIOD_SUFFIX = ".action.PERIOD";
    /**
     * Computed in int arithmetic as 1,048,576 and then widened to long; each larger size below
     * multiplies this long, so SIZE_5GB reaches 5,368,709,120 without int overflow.
     */
    public static final long SIZE_1MB = 1024 * 1024;
    public static final long SIZE_50MB = SIZE_1MB * 50;
    public static final long SIZE_100MB = SIZE_1MB * 100;
    public static final long SIZE_150MB = SIZE_1MB * 150;
    public static final long SIZE_200MB = SIZE_1MB * 200;
    public static final long SIZE_300MB = SIZE_1MB * 300;
    public static final long SIZE_1GB = 1024 * SIZE_1MB;
    public static final long SIZE_5GB = 5 * SIZE_1GB;
    public static final String EMPTY_STRING_A = "";
    public static final String EMPTY_STRING_B = "";
    /**
     * ONE_MINUTE_MS is a compile-time constant, so this qualified forward reference is inlined as
     * 60,000; the result, 300,000, fits in the int cast.
     */
    public static final int DELAY_5MIN = (int) (5 * AppConstants.ONE_MINUTE_MS);
    public static final int DELAY_10MIN = (int) (10 * AppConstants.ONE_MINUTE_MS);
    public static final int DELAY_15MIN = (int) (15 * AppConstants.ONE_MINUTE_MS);
    public static final String SHARE_URL = "http://www.boostshare.example/web/fbshare/share.html";
    public static final String MARKET_URL_PREFIX = "https://play.google.com/store/apps/details?id=";
    public static final String TAG = "rammaster";
    public static final String ACTION_APP_DETAILS = "android.settings.APPLICATION_DETAILS_SETTINGS";
    public static final String INTENT_PARAMS_KEY = "INTENT_PARAMS";
    public static final String EXTRA_INTENT_KEY = "extra.intent";
    public static final String EXTRA_FROM_KEY = "extra.from";
    public static final int INVALID_VALUE = -1;
    public static final int ZERO_VALUE = 0;
    public static final long ONE_SECOND_MS = 1000;
    public static final long ONE_MINUTE_MS = 60 * ONE_SECOND_MS;

    public static final long HOUR_IN_MS = ONE_HOUR;
    public static final long ONE_DAY_MS = 24 * HOUR_IN_MS;
    public static final long ONE_WEEK_MS = 7 * ONE_DAY_MS;
    public static final long TEN_MINUTES_MS = 10 * ONE_MINUTE_MS;
    public static final long THIRTY_MINUTES_MS = 30 * ONE_MINUTE_MS;
    public static final String FROM_DEFAULT = "from_default";
    public static final String FROM_NOTIFY = "from_notify";
    /**
     * Evaluated during class initialization, so BoostApplication.getContext() must already return
     * a context the first time any non-constant member of this class is read. Reading only
     * compile-time constants does not trigger this.
     */
    public static final String PACKAGE_NAME = BoostApplication.getContext().getPackageName();
    public static final String PACKAGE_PREFIX = PACKAGE_NAME;
    /**
     * Action strings are prefixed with the runtime package name; for example, a package "a.b"
     * yields "a.b.action.PKG_CHANGE".
     */
    public static final String ACTION_PKG_CHANGE = PACKAGE_NAME + ".action.PKG_CHANGE";
    public static final String ACTION_ENTER_APP = PACKAGE_NAME + ".action.ENTER_APP";
    public static final String ACTION_EXIT_APP = PACKAGE_NAME + ".action.EXIT_APP";
    /**
     * Mutable shared static that starts at 1; a write from any code changes it for the whole
     * process.
     */
    public static int mode = 1;
}
