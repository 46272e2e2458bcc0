/*
 * Full-screen splash that plays a Lottie animation and finishes itself after two seconds.
 */
package com.master.booster.ui;

import android.os.Bundle;
import android.os.Handler;

import com.airbnb.lottie.LottieAnimationView;
import com.fastclean.ram.boost.junk.xgj.R;

import app.util.BaseActivity;

public class BackAnimActivity extends BaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_back_anim);
    final LottieAnimationView animView = findViewById(R.id.clean_animation);
    animView.playAnimation();
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        finish();
        animView.pauseAnimation();
      }
    }, 2000);
  }

  /**
   * Left empty so back cannot close the screen before the timed finish.
   */
  @Override
  public void onBackPressed() {

  }

  @Override
  public boolean isFullScreen() {
    return true;
  }
}
