/*
 * Reads and writes a single country code in a private SharedPreferences file; reads return the
 * empty string until setCountryCode stores a value.
 */
package app.util;

import android.content.Context;

/**
 * The country code of the language LanguageHelper chose; "" until one is stored.
 */
public final class LanguageStore {
    private static final String PREFS_NAME = "language_store";
    private static final String KEY_COUNTRY_CODE = "country_code";

    private LanguageStore() {
    }

    public static String getCountryCode(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_COUNTRY_CODE, "");
    }

    public static void setCountryCode(Context context, String countryCode) {
        // apply() writes to disk in the background, but a read in the same process right
        // afterwards already sees the new value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_COUNTRY_CODE, countryCode).apply();
    }
}
