/*
 * Shows a bottom-anchored guide panel, 102dp tall, that asks the user to grant usage-access or
 * notification permission; the two static helpers start it with the permission type in the intent.
 * setupDialog reads that type, picks the matching title (formatted with the app name), and
 * finishes at once for any other value. A Lottie switch animation loops by restarting itself each
 * time it ends. Its top margin follows the title's line count after layout. Touches on the panel
 * are swallowed, while any touch that reaches the outer container closes the screen.
 */
package com.master.booster.ui;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.fastclean.ram.boost.junk.xgj.R;

import app.util.BaseActivity;
import app.util.DisplayUtils;
import app.util.RuntimeFlags;

public class GuideDialogActivity extends BaseActivity {
    /**
     * Intent extra key holding one of the PERMISSION_TYPE_* ints; setupDialog reads it with a
     * default of 0.
     */
    public static final String EXTRA_PERMISSION = "permission";
    /**
     * No branch in setupDialog matches this value, so starting the guide with it ends in the
     * finish branch.
     */
    public static final int PERMISSION_TYPE_OTHER = 1;
    public static final int PERMISSION_TYPE_NOTIFICATION = 2;// 状态栏通知
    public static final int PERMISSION_TYPE_USAGE = 3;

    private RelativeLayout dialogContainer;

    /**
     * Opens the usage-access variant of the guide; the title comes from usage_guide_dialog_title.
     */
    public static void showUsagePermissionGuide(Context context) {
        Intent intent = new Intent(context, GuideDialogActivity.class);
        intent.putExtra(EXTRA_PERMISSION, PERMISSION_TYPE_USAGE);
        context.startActivity(intent);
    }

    /**
     * Opens the notification variant; the title comes from notification_guide_dialog_title.
     */
    public static void showNotificationPermissionGuide(Context context) {
        Intent intent = new Intent(context, GuideDialogActivity.class);
        intent.putExtra(EXTRA_PERMISSION, PERMISSION_TYPE_NOTIFICATION);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_permission_guide_dialog);
        // The container must be looked up before setupDialog runs, because setupDialog adds the
        // inflated panel to it and attaches the close-on-touch listener to it.
        dialogContainer = findViewById(R.id.dialog_container);
        setupDialog();
    }

    private void setupDialog() {
        // A missing extra yields 0, which matches no type, so the activity finishes without
        // showing a title.
        int permission = getIntent().getIntExtra(EXTRA_PERMISSION, 0);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.notification_permission_guide_layout, null, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The fixed height replaces the WRAP_CONTENT passed to the constructor; 102dp is converted
        // to pixels for the screen density.
        layoutParams.height = DisplayUtils.dipToPx(this, 102);
        dialogView.setLayoutParams(layoutParams);
        dialogContainer.addView(dialogView);
        setContentView(dialogContainer);
        // Consuming every touch on the panel keeps those touches away from the container listener
        // below, which would otherwise close the screen.
        dialogView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // stop this touch event from popagation
                return true;
            }
        });

        final TextView title = dialogView.findViewById(R.id.notification_guide_dialog_title);
        // The title string is a format pattern that receives the app name as its only argument.
        if (permission == PERMISSION_TYPE_USAGE) {
            String str = getString(R.string.usage_guide_dialog_title);
            title.setText(String.format(str, getString(R.string.app_name)));
        } else if (permission == PERMISSION_TYPE_NOTIFICATION) {
            String str = getString(R.string.notification_guide_dialog_title);
            title.setText(String.format(str, getString(R.string.app_name)));
        } else {
            // Returning here keeps the layout listener and the animation loop from being set up on
            // a finishing activity.
            finish();
            return;
        }
        final LottieAnimationView switchView = dialogView.findViewById(R.id.notification_permission_guide_switch);
        // The title's line count is only known after layout, so the switch margin is set in this
        // callback, which runs on every global layout pass.
        title.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                    int lineCount = title.getLineCount();
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) switchView.getLayoutParams();
                    if (RuntimeFlags.enabled) Log.d(GuideDialogActivity.class.getSimpleName(), "lineCount：" + lineCount);
                    // A title that wraps to 2 lines pushes the switch down to the 58dp dimension,
                    // and 1 line uses 46dp; with 3 or more lines the margin from the layout file
                    // is left as it is.
                    if (lineCount == 2) {
                        lp.topMargin = (int) getResources().getDimension(R.dimen.dimen_58dp);
                    } else if (lineCount == 1) {
                        lp.topMargin = (int) getResources().getDimension(R.dimen.dimen_46dp);
                    }
                    switchView.setLayoutParams(lp);
            }
         });
        switchView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This check ends the replay loop once the activity is finishing; without it, each
                // end would start the animation again.
                if (isFinishing()) {
                    return;
                }
                switchView.playAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // This is the first play; every later play is started from onAnimationEnd.
        switchView.playAnimation();
        // Only touches outside the panel get here, because the panel consumes its own; any of them
        // closes the guide.
        dialogContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
