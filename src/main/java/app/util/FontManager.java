/*
 * Loads bundled font assets on demand and keeps one Typeface per fontType for reuse. canUseFonts
 * tells callers when the device language is one these fonts are not used for.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.master.booster.BoostApplication;

import java.util.Arrays;
import java.util.List;

/**
 * The bundled typefaces (assets/fonts) by FontTextView's fontType: 1 light, 2 regular, 3 bold.
 */
public class FontManager {
    private static final String[] FONT_FILES = {null, "fonts/light.ttf", "fonts/regular.ttf", "fonts/bold.ttf"};
    // Languages whose script the bundled Latin fonts don't cover.
    private static final List<String> NON_LATIN = Arrays.asList("ar", "fa", "iw", "he", "ja", "ko", "zh", "ru", "th", "hi");
    private static final SparseArray<Typeface> cache = new SparseArray<>();

    public static boolean canUseFonts(Context context) {
        return !NON_LATIN.contains(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static synchronized Typeface getTypeface(int fontType) {
        // Index 0 and out-of-range types have no font file, so callers get null. For example, 3
        // loads fonts/bold.ttf once and returns the cached Typeface after that.
        if (fontType < 0 || fontType >= FONT_FILES.length || FONT_FILES[fontType] == null) {
            return null;
        }
        Typeface typeface = cache.get(fontType);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(BoostApplication.getContext().getAssets(), FONT_FILES[fontType]);
            cache.put(fontType, typeface);
        }
        return typeface;
    }
}
