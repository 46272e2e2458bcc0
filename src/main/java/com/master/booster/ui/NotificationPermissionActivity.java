/*
 * Inflates the notification permission layout and, on creation, starts the Lottie animation with
 * id permission_animation. It keeps no state and handles no input.
 */
package com.master.booster.ui;

import android.os.Bundle;

import com.airbnb.lottie.LottieAnimationView;
import com.fastclean.ram.boost.junk.xgj.R;

import app.util.BaseActivity;

public class NotificationPermissionActivity extends BaseActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_permission);
        // Runs after setContentView because the animation view must already exist in the inflated
        // layout.
        playPermissionAnimation();
    }

    /**
     * Starts the permission animation only.
     */
    private void playPermissionAnimation(){
        LottieAnimationView lottieAnimationView = (LottieAnimationView) findViewById(R.id.permission_animation);
        lottieAnimationView.playAnimation();
    }
}
