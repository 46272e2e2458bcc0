/*
 * Inflates the notification-clean layout in onCreate and adds no state, listeners or other
 * lifecycle handling of its own.
 */
package com.master.booster.ui;

import android.os.Bundle;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.BaseActivity;

public class NotificationCleanActivity extends BaseActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_clean);
    }

}
