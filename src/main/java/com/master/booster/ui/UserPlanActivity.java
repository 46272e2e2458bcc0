/*
 * Shows a switch and explanatory text for a plan setting stored in GlobalPrefs. initViews loads
 * the stored value through showPlanState, and onClickToggle flips it in memory only. onPause
 * writes planEnabled back, so a change is saved only when the screen pauses.
 */
package com.master.booster.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.BaseActivity;
import app.util.GlobalPrefs;

public class UserPlanActivity extends BaseActivity {
    private Switch toggle;
    private TextView contentText;
    /**
     * Overwritten from GlobalPrefs in initViews, so the true default matters only before that
     * call.
     */
    private boolean planEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor2(getResources().getColor(R.color.colorWhite));
        setContentView(R.layout.gdpr_activity_user_plan_custom);
        initViews();
    }

    private void initViews() {
        toggle = (Switch) findViewById(R.id.iv_toggle);
        contentText = (TextView) findViewById(R.id.tv_content);
        showPlanState(GlobalPrefs.isUpn());
    }

    /**
     * The method is public and takes a View, the shape a layout onClick attribute needs. It flips
     * the value kept in memory.
     */
    public void onClickToggle(View view) {
        planEnabled = !planEnabled;
        showPlanState(planEnabled);
    }

    @Override
    public void onPause() {
        super.onPause();
        GlobalPrefs.setUpn(planEnabled);
    }

    /**
     * This keeps planEnabled, the switch and the text in step, choosing a different text resource
     * for the on and off states.
     */
    private void showPlanState(boolean enabled) {
        planEnabled = enabled;
        toggle.setChecked(planEnabled);
        contentText.setText(enabled ? R.string.gdpr_user_plan_content : R.string.gdpr_user_plan_content_deny);
    }
}
