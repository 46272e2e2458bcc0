/*
 * Shows a cool-down result card. A Timer ticks once a second and counts down the shared
 * ValueHolder value as seconds, handing each step to the UI thread through the hosting Activity.
 * When the value reaches zero, the timer stops and the ThermometerView plays its exit animation.
 * The caption then switches to the finished text, and one second later the whole card slides up
 * 200dp while fading out. From then on updateText shows the computed temperature drop instead of
 * the seconds. The Context passed in must be an Activity, because both tick branches cast it to
 * one to reach runOnUiThread.
 */
package com.master.booster.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.AppSettings;
import app.util.DisplayUtils;
import app.util.TemperatureHistory;
import app.util.TemperatureUtils;
import app.util.TaskExecutor;
import app.util.ValueHolder;

import java.util.Timer;
import java.util.TimerTask;

public class ResultCardLayout extends LinearLayout {

    private TextView unitText;

    private TextView contentText;

    private TextView numberText;

    private TextView noTitleContentText;

    private RelativeLayout achieveTitleLayout;

    private LinearLayout titleLayout;

    private RelativeLayout achieveLayout;

    private ThermometerView thermometerView;

    /**
     * Started in init at a one-second fixed rate and cancelled from the UI thread once the shared
     * value is no longer positive.
     */
    Timer countdownTimer;

    private Context context;

    /**
     * Set once the countdown ends; until then updateText leaves the seconds display alone.
     */
    boolean finished = false;

    /**
     * Static, so every instance shares the last computed drop; it keeps this starting value until
     * a countdown finishes and overwrites it with a result clamped at zero.
     */
    private static float tempDrop = 4.4f;

    public ResultCardLayout(Context context) {
        super(context);
        init(context);
    }

    private void initViews(){
        thermometerView = findViewById(R.id.thermometer_view);
        contentText = findViewById(R.id.achieve_content);
        unitText = findViewById(R.id.achieve_title_unit);
        numberText = findViewById(R.id.achieve_title_num);
        achieveTitleLayout = (RelativeLayout) findViewById(R.id.achieve_title_content);
        noTitleContentText = (TextView) findViewById(R.id.achieve_no_title_content);
        achieveLayout = (RelativeLayout) findViewById(R.id.achieve_rl);
        titleLayout = (LinearLayout) findViewById(R.id.title_content);
    }

    public ResultCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ResultCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The first tick runs at once (delay 0), so with a starting value of 3 the display steps to 2
     * almost immediately, then to 1 and 0 on the next two ticks, and the fourth tick runs the
     * finishing branch.
     */
    void init(Context context) {
        this.context = context;
        inflate(this.context, R.layout.result_card_layout_title_one, this);
        initViews();
        thermometerView.setAnimationEnabled(true);
        contentText.setText(getResources().getString(R.string.cooler_temp_down_title));
        numberText.setText("" + ValueHolder.getInstance().getValue());
        unitText.setText("s");
        countdownTimer = new Timer();
        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The positivity test runs on the timer thread, while the decrement and text
                // update are posted to the UI thread because views may only be touched there.
                if (ValueHolder.getInstance().getValue() > 0) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ValueHolder.getInstance().setValue(ValueHolder.getInstance().getValue() - 1);
                            numberText.setText("" + ValueHolder.getInstance().getValue());
                        }
                    });
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stops further ticks so the finishing steps are not repeated every
                            // second.
                            countdownTimer.cancel();
                            thermometerView.playExitAnimation();
                            String content = String.format(context.getResources()
                                    .getString(R.string.cooler_temp_has_down), "");
                            contentText.setText(content);

                            // Waits one second after finishing, then slides the card up by 200dp
                            // converted to pixels and fades alpha from 1 to 0, both running
                            // together over 500 ms.
                            TaskExecutor.postUiDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ObjectAnimator objectAnimatorTransY = ObjectAnimator.
                                            ofFloat(ResultCardLayout.this, "translationY", -DisplayUtils.dipToPx(context, 200));
                                    ObjectAnimator objectAnimatorAlpha = ObjectAnimator.
                                            ofFloat(ResultCardLayout.this, "alpha", 1f, 0f);
                                    objectAnimatorTransY.setDuration(500);
                                    objectAnimatorAlpha.setDuration(500);
                                    AnimatorSet set = new AnimatorSet();
                                    set.play(objectAnimatorTransY).with(objectAnimatorAlpha);
                                    set.start();
                                }
                            }, 1000);
                            // Must be set before updateText below, which only swaps in the
                            // temperature when finished is true.
                            finished = true;
                            // The drop is the last stored temperature minus the lowest recent one,
                            // floored at 0; for example, 41.0 and 37.5 give 3.5, while 36 and 37
                            // give 0.
                            tempDrop = Math.max(0, AppSettings.getInstance().getLastTemperature() - TemperatureHistory.getInstance().getMinRecentTemperature());
                            updateText();
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    /**
     * Formats tempDrop and its unit through TemperatureUtils; before the countdown finishes it
     * does nothing, so an early call leaves the seconds showing.
     */
    public void updateText() {
        if (finished) {
            numberText.setText(TemperatureUtils.formatTemperatureDelta(context, tempDrop));
            unitText.setText(TemperatureUtils.getTemperatureUnit(context));
        }

    }
}
