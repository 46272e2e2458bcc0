package app.util;

import android.content.Context;

public final class LanguageUtils {

    private LanguageUtils() {
    }

    /** The trash-rule database's id of the app language, as the cloud rules are tagged. */
    public static int getLanguageId(Context context) {
        // The id comes from the language setting through BoostSettings.toVersionCode.
        return BoostSettings.toVersionCode(BoostSettings.getLanguage(context));
    }
}
