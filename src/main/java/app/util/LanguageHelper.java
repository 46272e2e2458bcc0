/*
 * Maps a saved country code to one of a fixed set of app locales and display names, and applies a
 * locale to a context's resource configuration. Country codes and language names come from two
 * resource string arrays, which are loaded on first use, cached, and matched to SUPPORTED_LOCALES
 * by index. initLanguage picks currentLanguage in order: the saved country code, then the system
 * display language name, then entry 0. It writes the chosen code back to LanguageStore, where
 * getSavedLocale and applySavedLocale read it later.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.BoostApplication;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LanguageHelper {
    private static final String TAG = "LanguageHelper";

    /**
     * Each cache is filled once, on the first getter call. Entry i must match
     * SUPPORTED_LOCALES[i], and an array shorter than SUPPORTED_COUNT makes the loops throw
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] countryCodeCache;
    private static String[] languageNameCache;

    //matching the "languageCountryList" and "languageNameList" arrays by index
    public static final Locale[] SUPPORTED_LOCALES = {
            new Locale("en"),
            new Locale("in"),
            new Locale("de"),
            new Locale("es"),
            new Locale("es", "US"),
            new Locale("fr"),
            new Locale("pt", "BR"),
            new Locale("pt"),
            new Locale("ru"),
            new Locale("ar"),
            new Locale("ja"),
    };

    public static final int SUPPORTED_COUNT = SUPPORTED_LOCALES.length;

    /**
     * Only initLanguage sets this; it stays null until that runs.
     */
    public static String currentLanguage = null;
    /**
     * Once set to true, nothing in this class resets it.
     */
    private static boolean nameFallbackUsed = false;


    /**
     * Returns the country code at the given position of the language list.
     */
    public static String getCountryCode(final int position){
        // Loads from the application instance rather than a caller's context, so the cached
        // strings reflect the resources at the moment of the first call.
        if(countryCodeCache == null){
            countryCodeCache = BoostApplication.getInstance().getResources().getStringArray(R.array.languageCountryList);
        }
        return countryCodeCache[position];
    }

    public static String getLanguageName(final int position){
        if(languageNameCache == null){
            languageNameCache = BoostApplication.getInstance().getResources().getStringArray(R.array.languageNameList);
        }
        return languageNameCache[position];
    }

    public static List<String> getLanguageNames(){
        if(languageNameCache == null){
            languageNameCache = BoostApplication.getInstance().getResources().getStringArray(R.array.languageNameList);
        }
        return Arrays.asList(languageNameCache);
    }


    /**
     * Only the country part is compared and the language is ignored. For example, a default en_US
     * against a stored "US" gives false, while against "BR" it gives true. A language-only default
     * such as new Locale("en") has country "".
     */
    public static boolean needsLocaleOverride(Context context) {
        Locale systemLocale = Locale.getDefault();
        String chosenCountryCode = LanguageStore.getCountryCode(context);
        return !systemLocale.getCountry().equals(chosenCountryCode);
    }

    public static Locale getSavedLocale(Context context) {
        // The first index whose country code equals the stored one wins; the comparison is
        // case-sensitive, unlike in initLanguage.
        if (needsLocaleOverride(context)) {
            // Check whether chosen country code matches one of this app's Locale
            // values; if so, use that Locale object
            for (int index = 0; index < SUPPORTED_COUNT; index++) {
                if(LanguageStore.getCountryCode(context).equals(getCountryCode(index))){
                    return SUPPORTED_LOCALES[index];
                }
            }
        }

        // Either the system Locale matches the chosen Locale (in which case
        // there's no need to override it), or the chosen country isn't one that
        // this app supports, so fall back on the Locale set in the configuration
        // resources
        return context.getResources().getConfiguration().locale;
    }

    public static void setLocale(Context c, Locale locale) {
        updateConfiguration(c, locale);
    }

    public static Configuration applySavedLocale(Context context) {
        Locale requestedLocale = getSavedLocale(context);
        return updateConfiguration(context, requestedLocale);
    }

    /**
     * Returns null when the context has no resources, and returns the live configuration untouched
     * when its locale already matches. Otherwise it edits a copy, so the live Configuration object
     * is not changed before updateConfiguration applies it.
     */
    public static Configuration updateConfiguration(Context context, Locale requestedLocale) {
        final Resources resources = context.getResources();

        if (resources == null) {
            return null;
        }

        final Configuration config = resources.getConfiguration();
        if (requestedLocale.equals(config.locale)) {
            return config;
        } else {
            final Configuration configCopy = new Configuration(config);
            configCopy.locale = requestedLocale;
            resources.updateConfiguration(configCopy, resources.getDisplayMetrics());
            return configCopy;
        }
    }

    public static void initLanguage() {
        String country = LanguageStore.getCountryCode(BoostApplication.getInstance());
        for (int idx = 0; idx < SUPPORTED_COUNT; idx++) {
            // The match ignores case, and the resource's own spelling is written back. For
            // example, a stored "br" matches "BR" and is saved again as "BR".
            if (country.equalsIgnoreCase(getCountryCode(idx))) {
                currentLanguage = getLanguageName(idx);
                LanguageStore.setCountryCode(BoostApplication.getInstance(), getCountryCode(idx));
                break;
            }
        }

        // An empty value here means the saved code matched no entry.
        if (TextUtils.isEmpty(currentLanguage)) {
            // getDisplayLanguage names the language in the default locale's own language, for
            // example "Deutsch" for de. A match needs the resource name to be spelled exactly that
            // way, ignoring case.
            String languageDefault = Locale.getDefault().getDisplayLanguage();
            for (int idx = 0; idx < SUPPORTED_COUNT; idx++) {
                if (languageDefault.equalsIgnoreCase(getLanguageName(idx))) {
                    currentLanguage = languageDefault;
                    LanguageStore.setCountryCode(BoostApplication.getInstance(), getCountryCode(idx));
                    nameFallbackUsed = true;
                    break;
                }
            }

            // If neither lookup matched, index 0 becomes the language and its code is saved.
            if(!nameFallbackUsed){
                currentLanguage = getLanguageName(0);
                LanguageStore.setCountryCode(BoostApplication.getInstance(), getCountryCode(0));
                nameFallbackUsed = true;
            }
        }
    }
}
