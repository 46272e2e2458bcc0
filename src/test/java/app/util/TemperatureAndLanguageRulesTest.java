/*
 * Checks temperature formatting against the stored Celsius setting, and the mapping from stored
 * language names to locales.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The rules the unit and language settings rest on. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureAndLanguageRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void temperaturesAndDropsFollowTheStoredUnit() {
        AppPreferences.getInstance().setCelsius(true);
        // Celsius shows one decimal followed by the unit.
        assertEquals("36.5°C", TemperatureUtils.formatTemperature(ctx, 36.5));
        // A drop is shown without its sign, so -3 reads 3.0.
        assertEquals("3.0", TemperatureUtils.formatTemperatureDelta(ctx, -3));

        AppPreferences.getInstance().setCelsius(false);
        // With Fahrenheit stored, 36.5 * 9 / 5 + 32 = 97.7.
        assertEquals("97.7°F", TemperatureUtils.formatTemperature(ctx, 36.5));
        // The plain value has no unit, so 0 °C reads 32.0.
        assertEquals("32.0", TemperatureUtils.formatTemperatureValue(ctx, 0));
        // a drop converts without the 32 offset, whichever its sign
        assertEquals("9.0", TemperatureUtils.formatTemperatureDelta(ctx, -5));
        assertEquals("9.0", TemperatureUtils.formatTemperatureDelta(ctx, 5));
    }

    @Test
    public void storedLanguageNameGivesLocaleAndRuleLanguage() {
        // With no stored language, the device locale's language is used.
        assertEquals(Locale.getDefault().getLanguage(), BoostSettings.getLanguage(ctx));

        GlobalPrefs.setAppLanguage(ctx, LanguageNames.NAME_PORTUGUESE);
        assertEquals("pt", BoostSettings.getLanguage(ctx));
        assertEquals(4, BoostSettings.toVersionCode(BoostSettings.getLanguage(ctx)));

        Context zh = LocaleContextUtils.wrapContext(ctx, LanguageNames.NAME_CHINESE_SIMPLIFIED);
        // Wrapping gives a context whose configuration carries the named locale.
        assertEquals(Locale.SIMPLIFIED_CHINESE, zh.getResources().getConfiguration().getLocales().get(0));
        // an unknown name falls back to English
        Context unknown = LocaleContextUtils.wrapContext(ctx, "Klingon");
        assertEquals("en", unknown.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
