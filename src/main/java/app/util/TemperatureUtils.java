package app.util;

import android.content.Context;

import com.fastclean.ram.boost.junk.xgj.R;

import java.util.Locale;

/**
 * Temperature unit conversion utilities.
 */
public class TemperatureUtils {

    /**
     * Read on every call, so a settings change applies to the next format without a restart.
     */
    public static boolean isCelsius() {
        return AppSettings.getInstance().isTemperatureCelsius();
    }

    public static String getTemperatureUnit(Context ctx) {
        if (isCelsius()) {
            return ctx.getResources().getString(R.string.celsius);
        } else {
            return ctx.getResources().getString(R.string.fahrenheit);
        }
    }

    public static double toDisplayTemperature(double tempC) {
        if (isCelsius()) {
            return tempC;
        } else {
            // Standard Celsius to Fahrenheit, e.g. 37.0 C gives 98.6 F.
            return 9.0 * tempC / 5.0 + 32.0;
        }
    }

    public static String formatTemperature(Context ctx, double tempC) {
        double val = toDisplayTemperature(tempC);
        String unit = getTemperatureUnit(ctx);
        // Locale.ENGLISH keeps a dot as decimal separator whatever the device locale.
        return String.format(Locale.ENGLISH, "%.1f", val) + unit;
    }

    public static String formatTemperatureDelta(Context ctx, double deltaC) {
        // Absolute value first, so a drop and a rise of equal size format the same; a difference
        // converts without the 32 offset. The unit text is read but not appended.
        double val = isCelsius() ? Math.abs(deltaC) : 9.0 * Math.abs(deltaC) / 5.0;
        getTemperatureUnit(ctx);
        return String.format(Locale.ENGLISH, "%.1f", val);
    }

    public static String formatTemperatureValue(Context ctx, double tempC) {
        double val = toDisplayTemperature(tempC);
        // Same as formatTemperature but without the unit suffix.
        getTemperatureUnit(ctx);
        return String.format(Locale.ENGLISH, "%.1f", val);
    }
}
