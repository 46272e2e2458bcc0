package com.master.booster;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.master.booster.receiver.PackageChangeReceiver;

import app.util.AppContainer;
import app.util.AppPreferences;
import app.util.GlobalPrefs;
import app.util.LanguageHelper;
import app.util.LanguageNames;
import app.util.MemoryBoostManager;
import app.util.NetworkChangeReceiver;
import app.util.NotificationHelper;
import app.util.ProcessLifecycle;
import app.util.TaskExecutor;

/**
 * The application: holds the app context for the static accessors the code uses and runs the start-up
 * set-up.
 */
public class BoostApplication extends Application {

    private static BoostApplication instance;

    /**
     * Both accessors return null until attachBaseContext has run.
     */
    public static Context getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here rather than in onCreate because attachBaseContext runs before any
        // ContentProvider is created. The static accessors therefore already work while providers
        // start.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TaskExecutor.init(this);
        ProcessLifecycle.init(this);
        GlobalPrefs.recordInstallTime();
        // the language chosen in the menu, as BaseActivity applies it to each screen
        String language = GlobalPrefs.getAppLanguage(this, null);
        // A null value means no language was saved, so nothing is applied.
        if (language != null) {
            LanguageNames.setLanguage(this, language);
        }
        LanguageHelper.initLanguage();
        AppContainer.init();
        MemoryBoostManager.getInstance().init();
        PackageChangeReceiver.register(this);
        // From API 24, CONNECTIVITY_ACTION only reaches receivers registered at run time. This one
        // stays registered for the life of the process.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // the persistent boost notification is on until the menu turns it off
        if (AppPreferences.getInstance(this).isNotificationEnabled()) {
            NotificationHelper.buildBoostNotification(this);
        }
    }
}
