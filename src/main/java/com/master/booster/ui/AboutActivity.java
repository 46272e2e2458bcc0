/*
 * About screen that shows the installed app version and underlined privacy and agreement labels,
 * which open web pages in WebViewActivity with a localized title. Taps on the version label are
 * timestamped into a five-slot history, and finish plays a left-enter, right-exit transition.
 */
package com.master.booster.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.BaseActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG2 = "AboutActivity";

    private TextView privacyView;

    private static final String PRIVACY_ASSET_URL = "file:///android_asset/cool_cleaner_privacy_content.html";


    /**
     * Sliding window of the most recent click times on the version label, with the oldest at index
     * 0; slots hold 0 until five clicks have happened.
     */
    long[] clickTimes = new long[5];


    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setStatusBarColor2(getResources().getColor(R.color.colorWhite));

        setContentView(R.layout.activity_about);

        initViews();
    }

    private void initViews() {
        privacyView = (TextView) findViewById(R.id.tv_privacy_statement);
        // Replacing the paint flags with underline plus anti-aliasing makes the label look like a
        // link.
        privacyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewActivity.start(getApplicationContext(), "http://policy-pages.example/booster/privacy-policy.html", getResources().getString(R.string.privacy_policy));
            }
        });

        TextView mAgreeMent = (TextView) findViewById(R.id.tv_agreement_statement);
        mAgreeMent.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mAgreeMent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(getApplicationContext(), "http://policy-pages.example/booster/installation-agreement.html", getResources().getString(R.string.user_agreement));
            }
        });

        TextView versionView = (TextView) findViewById(R.id.about_version);
        versionView.setOnClickListener(this);
        PackageManager pm = getPackageManager();
        String versionValue = null;
        try {
            // Flag 0 asks only for basic package info; if the package cannot be found, the
            // exception is printed and the label keeps its layout text.
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            versionValue = packageInfo.versionName;

            versionView.setText("v" + versionValue);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied right after super.finish so the exit uses these animations instead of the
        // default transition.
        overridePendingTransition(R.anim.activity_left_enter,
                R.anim.activity_right_exit);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_version:
                // keep the times of the last clicks on the version label
                System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length -
                        1);
                clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
                break;
        }
    }
}
