/*
 * Base for the app's activities: it applies the saved app language both to the base context and to
 * the resources at creation, registers each instance with ActivityStack from onCreate until
 * onDestroy, and styles the status bar. Subclasses opt into a layout drawn under a transparent
 * status bar by overriding isFullScreen, and from API 23 the bar gets dark icons.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity_l";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context before the framework attaches it, so resources loaded later already
        // use the saved language; getAppLanguage is called with null as its second argument here
        // too.
        Context ctx = LocaleContextUtils.wrapContext(newBase,GlobalPrefs.getAppLanguage(newBase,null));
        super.attachBaseContext(ctx);
    }

    private  void applyLocale(){
        String language = GlobalPrefs.getAppLanguage(this,null);
        // Without a saved language, the device locale's language code is mapped through
        // LanguageNames.getLanguageName before being applied.
        if (language != null) {
            LanguageNames.setLanguage(this,language);
        } else {

            String language2 = Locale.getDefault().getLanguage();
            language2 = LanguageNames.getLanguageName(language2);
            DxLog.warnLog(TAG, "createConfigurationResources: " + language2);
            LanguageNames.setLanguage(this,language2);
        }
    }

    // 设置语言，
    @Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // Runs right after super.onCreate, so a subclass that calls super.onCreate first has the
         // language applied before it sets its own content view.
         applyLocale();
        AppManager.applyTaskDescription(this);
         AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Paired with removeActivity in onDestroy; a subclass overriding either method must call
        // super to keep the stack balanced.
        ActivityStack.addActivity(this, getClass());
        if (isFullScreen()) {
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets the content extend under the status bar,
            // and the color 0 then makes the bar fully transparent on API 21 and later.
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            setStatusBarColor2(0);
        }
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            setLightStatusBar(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected void setStatusBarColor2(@ColorInt int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(color);
        }
    }

    public void setLightStatusBar(boolean light){
        if(android.os.Build.VERSION.SDK_INT>=23)
        {
            View decor = getWindow().getDecorView();
            // Reads the current flags first so the layout flags set in onCreate survive; only the
            // light-status-bar bit is set or cleared.
            int ui = decor.getSystemUiVisibility();
            if (light) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            getWindow().getDecorView().setSystemUiVisibility(ui);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    /**
     * Subclasses return true to draw under a transparent status bar.
     */
    protected boolean isFullScreen() {
        return false;
    }
}
