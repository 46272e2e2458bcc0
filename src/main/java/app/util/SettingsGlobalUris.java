/*
 * Resolves one content URI when the class is loaded. If Settings.Global and its CONTENT_URI field
 * are found by reflection, that field's value is used. Otherwise Settings.Secure.CONTENT_URI is
 * used, and getContentUri returns the stored value.
 */
package app.util;

import android.net.Uri;
import android.provider.Settings;

import java.lang.reflect.Field;

public class SettingsGlobalUris {

    private static Uri contentUri;
    private static final String SETTINGS_GLOBAL_CLASS_NAME = "android.provider.Settings$Global";

    static {
        Class<?> settingsClass = null;
        try {
            // "$Global" is the binary name of the nested Global class inside Settings.
            settingsClass = Class.forName(SETTINGS_GLOBAL_CLASS_NAME, false, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            // do nothing
        }

        if (settingsClass != null) {

            try {
                Field field = settingsClass.getField("CONTENT_URI");
                // The field is static, so it is read with a null receiver.
                contentUri = (Uri)field.get(null);
            } catch (SecurityException e) {
            } catch (NoSuchFieldException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }

        }

        // Catches every failure above, whether the class or the field was missing, by falling back
        // to the Secure URI.
        if (contentUri == null) {
            contentUri = Settings.Secure.CONTENT_URI;
        }
    }

    public static Uri getContentUri() {
        return contentUri;
    }
}
