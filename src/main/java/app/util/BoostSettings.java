package app.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app language and its id in the trash-rule database (1 = English and any unlisted language).
 */
public final class BoostSettings {
    /**
     * The id is the index plus one, so entries only keep their ids if new ones are appended.
     */
    private static final String[] LANGUAGE_IDS = {"en", "zh", "es", "pt", "ru", "fr", "de", "ja", "ko", "ar", "in", "tr", "it", "vi", "th"};

    private BoostSettings() {
    }

    public static String getLanguage(Context context) {
        String lang = GlobalPrefs.getAppLanguage(context, null);
        if (TextUtils.isEmpty(lang)) {
            lang = Locale.getDefault().getLanguage();
        } else {
            // the menu stores the language's name, e.g. "Deutsch"
            lang = LanguageNames.getLanguageCode(lang);
        }
        // Locale.US keeps the lowercasing free of locale rules such as Turkish dotless i.
        return lang.toLowerCase(Locale.US);
    }

    public static int toVersionCode(String lang) {
        for (int i = 0; i < LANGUAGE_IDS.length; i++) {
            // A prefix match, so "pt_BR" gets the same id as "pt". null and unlisted codes fall
            // through to 1.
            if (lang != null && lang.startsWith(LANGUAGE_IDS[i])) return i + 1;
        }
        return 1;
    }
}
