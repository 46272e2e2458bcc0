/*
 * Tools menu screen. initViews colours the status bar and the action bar, sets the title, and
 * registers the activity as the click listener for three entries and the back button. onClick
 * dispatches on the tapped view's id to open phone boost, battery saver or notification manager,
 * or to finish on back. onCreate must set the layout before initViews looks up views.
 */
package com.master.booster.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.BaseActivity;
import app.util.BitmapUtils;

public class ToolsActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout actionBar;
    private ImageView backButton;
    private TextView titleText;

    private LinearLayout gameBoostButton;
    private LinearLayout batteryButton;
    private LinearLayout notificationButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tools);
        initViews();
    }

    private void initViews() {
        int apiVersion = Build.VERSION.SDK_INT;
        // Window.setStatusBarColor exists only from API 21, so older versions keep their default
        // bar. The colour is passed through BitmapUtils.toOpaque first.
        if (apiVersion >= 21) {
            getWindow().setStatusBarColor(BitmapUtils.toOpaque(this.getResources().getColor(R.color.color_FF4677F9)));
        }

        actionBar= (RelativeLayout) findViewById(R.id.expandable_action_bar);
        actionBar.setBackgroundColor(this.getResources().getColor(R.color.color_FF4677F9));

        titleText = (TextView)findViewById(R.id.main_title_text);
        titleText.setText(this.getResources().getString(R.string.tools));

        gameBoostButton = (LinearLayout)findViewById(R.id.game_boost_btn);
        gameBoostButton.setOnClickListener(this);
        batteryButton = (LinearLayout)findViewById(R.id.battery_btn);
        batteryButton.setOnClickListener(this);
        notificationButton = (LinearLayout)findViewById(R.id.notification_btn);
        notificationButton.setOnClickListener(this);

        backButton = (ImageView)findViewById(R.id.main_title_left_button);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.game_boost_btn:
                // No extras are added, so PhoneBoostActivity falls back to showing the scan
                // animation.
                Intent i1 = new Intent(this, PhoneBoostActivity.class);
                startActivity(i1);
                break;
            case R.id.battery_btn:
                startActivity(new Intent(this, BatterySaverActivity.class));
                break;
            case R.id.notification_btn:
                startActivity(new Intent(this, NotificationManagerActivity.class));
                break;
            case R.id.main_title_left_button:
                finish();
                break;
            // Any other id is ignored.
            default:
                break;
        }
    }
}
