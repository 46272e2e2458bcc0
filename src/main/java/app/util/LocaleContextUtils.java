/*
 * Wraps a context so its resources use a chosen language, on API 24 and above only; older versions
 * get the context back unchanged.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleContextUtils {
	

	private static final String TAG = "ContextUtil";
	
	public static Context wrapContext(Context context,String languageSettingName) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	    	return createLocaleContext(context,languageSettingName);
	    }
	    
	    return context;
	}

	@TargetApi(Build.VERSION_CODES.N)
	private static Context createLocaleContext(Context context, String languageSettingName) {
		Locale newLocale;
		// A null or empty setting falls back to the device default language, mapped through
		// LanguageNames to a language name and then to language and country codes, as a named
		// setting would be.
		if (TextUtils.isEmpty(languageSettingName)) {
			String languageName = LanguageNames.getLanguageName(Locale.getDefault().getLanguage());
			DxLog.warnLog(TAG, "createConfigurationResources: " + languageName);
			String languageCode = LanguageNames.getLanguageCode(languageName);
			String countryCode = LanguageNames.getCountryCode(languageName);
			newLocale = new Locale(languageCode, countryCode);
		}else {
			String languageCode = LanguageNames.getLanguageCode(languageSettingName);
			String countryCode = LanguageNames.getCountryCode(languageSettingName);
			newLocale = new Locale(languageCode, countryCode);
		}
		// A fresh Configuration carries only the locale; createConfigurationContext applies it
		// over the context's own configuration and returns a new context.
		Configuration override = new Configuration();
		override.setLocale(newLocale);
		return context.createConfigurationContext(override);
	}
}
