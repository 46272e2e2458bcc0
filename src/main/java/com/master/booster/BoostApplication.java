package com.master.booster;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the app context for the static accessors the code uses and runs the start-up
 * set-up.
 */
public class BoostApplication extends Application {

    private static BoostApplication instance;

    public static Context getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context a() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
