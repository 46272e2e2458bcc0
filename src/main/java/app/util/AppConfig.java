/*
 * Compile-time constants describing the build, its environment and the addresses of the privacy
 * policy and user agreement pages.
 */
package app.util;

public final class AppConfig {

    /**
     * Being compile-time constants, false flags let javac drop the code they guard.
     */
    public static final boolean DEBUG_MODE = false;

    public static final String APPLICATION_ID = "com.fastclean.ram.boost.junk.xgj";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 100;
    public static final String VERSION_NAME = "1.0.0";
    public static final boolean LOG_ENABLED = false;

    public static final String ENVIRONMENT = "prod";
    public static final String CHANNEL = "";

    public static final String PRIVACY_POLICY_URL = "http://pages.example/app/privacy-policy.html";
    public static final String USER_AGREEMENT_URL = "http://pages.example/app/installation-agreement.html";
}
