package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.os.ConfigurationCompat;
import android.text.TextUtils;

import com.fastclean.ram.boost.junk.xgj.R;

import java.util.Locale;

/**
 * This class is designed as a static table to manage existing language names. The name
 * format is mostly native.
 */
public class LanguageNames {
    public static final String NAME_UKRAINIAN = "українська";
    public static final String NAME_VIETNAMESE = "Tiếng Việt";
    public static final String NAME_HUNGARIAN = "Magyar";
    public static final String NAME_ENGLISH = "English";
    public static final String NAME_SPANISH = "Español";
    public static final String NAME_PORTUGUESE = "Português";
    public static final String NAME_INDONESIAN = "Bahasa Indonesia";

    public static final String NAME_CHINESE_SIMPLIFIED = "简体中文";
    public static final String NAME_CHINESE_TRADITIONAL = "繁體中文";

    public final static String NAME_AZERBAIJANI = "Azərbaycan";
    public final static String NAME_BENGALI = "বাংলা";
    public final static String NAME_CZECH = "čeština";
    public final static String NAME_GERMAN = "Deutsch";
    public final static String NAME_GREEK = "Ελληνικά";
    public final static String NAME_FILIPINO = "Filipino";
    public final static String NAME_FRENCH = "Français";
    public final static String NAME_HINDI = "हिन्दी";
    public final static String NAME_ITALIAN = "Italiano";
    public final static String NAME_JAPANESE = "日本語";
    public final static String NAME_KOREAN = "한국어";
    public final static String NAME_MALAY = "Bahasa Melayu";
    public final static String NAME_DUTCH = "Nederlands";
    public final static String NAME_PERSIAN = "فارسی";
    public final static String NAME_POLISH = "Polski";
    public final static String NAME_ROMANIAN = "Română";
    public final static String NAME_RUSSIAN = "ру\u0301сский";
    public final static String NAME_THAI = "ภาษาไทย";
    public final static String NAME_TURKISH = "Türkçe";
    public final static String NAME_ARABIC = "العربية";

    // Each row: language name, language code, country code
    public static final String[][] LANGUAGE_TABLE = {
            {NAME_INDONESIAN, "in", ""},                       // Indonesian
            {NAME_GERMAN, "de", ""},                           // German
            {NAME_ENGLISH, "en", ""},                          // English
            {NAME_SPANISH, "es", ""},                          // Spanish
            {NAME_FRENCH, "fr", ""},                           // French
            {NAME_PORTUGUESE, "pt", ""},                       // Portuguese
            {NAME_RUSSIAN, "ru", ""},                          // Russian
            {NAME_ARABIC, "ar", ""},                           // Arabic
            {NAME_JAPANESE, "ja", ""},                          // Japanese
            {NAME_CHINESE_SIMPLIFIED, "zh", "CN"},             // Chinese (Simplified)
    };

    /**
     * Set the language and country for the app in code and then call this
     * method to update the UI.
     * @param ctx The context whose resources are updated.
     * @param language The new language.
     */
    public static void setLanguage(Context ctx, String language) {
        final String newLanguage = getLanguageCode(language);
        final String newCountry = getCountryCode(language);
        final Resources systemResources = ctx.getResources();
        final Configuration config = systemResources.getConfiguration();
        // Mutates the live configuration object before passing it back, unlike LanguageHelper,
        // which works on a copy.
        config.locale = new Locale(newLanguage, newCountry);
        systemResources.updateConfiguration(config, systemResources.getDisplayMetrics());
    }

    /**
     * Finds a language code for a language.
     *
     * @param language The language provided.
     * @return The language code for the language name.
     */
    protected static String getLanguageCode(String language) {
        for (String[] languageName : LANGUAGE_TABLE) {
            // Names match exactly and case-sensitively against the native spelling; an unknown
            // name gives "en".
            if (TextUtils.equals(languageName[0], language)) {
                return languageName[1];
            }
        }
        return "en";
    }

    /**
     * Finds a language name from a language code.
     *
     * @param languageCode The languageCode.
     * @return The native name of the language.
     */
    public static String getLanguageName(String languageCode) {
        for (String[] languageName : LANGUAGE_TABLE) {
            if (TextUtils.equals(languageName[1], languageCode)) {
                return languageName[0];
            }
        }
        // An unknown code gives the English display name.
        return "English";
    }

    /**
     * Finds a countryCode for a language.
     *
     * @param language The language provided.
     * @return The country code for the language name.
     */
    protected static String getCountryCode(String language) {
        for (String[] languageName : LANGUAGE_TABLE) {
            if (TextUtils.equals(languageName[0], language)) {
                return languageName[2];
            }
        }
        // An empty country means the locale is built from language alone.
        return "";
    }

    /**
     * Finds a language by its language code followed by its country code.
     *
     * @param name The language code and country code joined together.
     * @return The native name of the language.
     */
    private static String findLanguageByTag(String name) {
        for (String[] language : LANGUAGE_TABLE) {
            // Keys concatenate with no separator: "zh" and "CN" match "zhCN"; rows with an empty
            // country match the bare language code.
            if (TextUtils.equals(language[1] + language[2], name)) {
                return language[0];
            }
        }
        return "English";
    }

    /**
     * Finds the current language name.
     *
     * @param app The context
     * @return Returns the name of the language currently set in the settings.
     */
    public static String getCurrentLanguageName(Context app) {
        // The language is read from a string resource, so it follows whichever resource set is
        // active, not the saved setting.
        return findLanguageByTag(app.getResources().getString(R.string.current_language));
    }

    public static Locale getSystemLocale() {
        // Reads the device's system configuration, ignoring any per-app override set with
        // updateConfiguration.
        return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
    }
}
