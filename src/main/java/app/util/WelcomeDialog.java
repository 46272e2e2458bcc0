/*
 * Shows a blocking consent dialog over an activity. The user must approve before it closes, can
 * open the user agreement and privacy policy pages, and can otherwise leave only by pressing back
 * twice, which finishes the host activity. Approval is recorded through AppPreferences before the
 * dialog dismisses itself.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.ui.WebViewActivity;

public class WelcomeDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private final static int EXIT_INTERVAL_MS = 2 * 1000;
    /**
     * The starting value of -1 makes the first press's interval huge, so the first press can never
     * exit.
     */
    private long lastBackPressTime = -1;

    public WelcomeDialog(@NonNull Context context) {
        super(context,R.style.DialogTheme);
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        activity = (Activity) context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Taps outside the dialog do not close it, so a choice has to be made.
        setCanceledOnTouchOutside(false);
        initViews();
    }


    private void initViews() {
        findViewById(R.id.welcome_btn_not_approve).setOnClickListener(this);
        findViewById(R.id.welcome_btn_approve).setOnClickListener(this);
        TextView welcomeText = findViewById(R.id.welcome_conceal_text);
        welcomeText.setText(String.format(activity.getResources()
                .getString(R.string.welcome_conceal_text), activity.getResources().getString(R.string.app_name
        )));
        TextView userXy = findViewById(R.id.welcome_user_xy);
        userXy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userXy.setOnClickListener(this);
        TextView userZc = findViewById(R.id.welcome_user_zc);
        userZc.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userZc.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welcome_btn_not_approve:
                // Declining only shows a toast; the dialog stays open.
                Toast.makeText(activity.getApplicationContext(), "阅读并同意后才可继续使用哦", Toast.LENGTH_LONG).show();
                break;
            case R.id.welcome_btn_approve:
                AppPreferences.getInstance(activity.getApplicationContext()).setAgreed(true);
                this.dismiss();
                break;
            case R.id.welcome_user_xy:
                // Both link texts open in-app web pages titled with a string resource; the dialog
                // itself is not dismissed.
                WebViewActivity.start(activity.getApplicationContext(), "http://pages" +
                                ".example/app/installation-agreement.html",
                        activity.getResources().getString(R.string.user_agreement));
                break;
            case R.id.welcome_user_zc:
                WebViewActivity.start(activity.getApplicationContext(), "http://pages" +
                                ".example/app/privacy-policy.html",
                        activity.getResources().getString(R.string.privacy_policy));
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Two presses less than EXIT_INTERVAL_MS apart finish the host activity; super is never
        // called, so back never just dismisses the dialog. For example, presses at 10000 and 11500
        // ms differ by 1500, which finishes the activity. If the second press came at 12500
        // instead, the gap would be 2500, so the time is recorded and the toast is shown again.
        long thisPressTime = System.currentTimeMillis();
        long dtBetweenPressBack = thisPressTime - lastBackPressTime;
        if (dtBetweenPressBack < EXIT_INTERVAL_MS) {
            activity.finish();
        } else {
            lastBackPressTime = thisPressTime;
            Toast.makeText(activity.getApplicationContext(), "再次点击退出应用", Toast.LENGTH_LONG).show();
        }
    }

}
