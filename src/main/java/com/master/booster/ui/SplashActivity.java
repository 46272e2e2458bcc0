/*
 * Shows the splash layout for two seconds, then opens MainActivity and finishes itself, ignoring
 * back presses in the meantime.
 */
package com.master.booster.ui;

import android.content.Intent;
import android.os.Bundle;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.BaseActivity;
import app.util.TaskExecutor;

public class SplashActivity extends BaseActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        showSplash();
    }

    private void showSplash() {
        setContentView(R.layout.activity_splash);

        TaskExecutor.postUiDelayed(new Runnable() {
            @Override
            public void run() {
                openMain();
            }
        }, 2000);
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes the splash from the back stack, so going back from the main screen does
        // not return here.
        finish();
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * This empty override stops back from closing the splash before the timer fires.
     */
    @Override
    public void onBackPressed() {
    }
}
