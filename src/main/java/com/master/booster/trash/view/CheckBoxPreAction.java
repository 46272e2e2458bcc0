/*
 * A CheckBox whose click can be diverted to a listener instead of toggling, so other work can run
 * first; a pre-checked listener applies while unchecked and a pre-unchecked listener while
 * checked.
 */
package com.master.booster.trash.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 当checkbox的状态改变之前，需要处理别的事件.
 */
public class CheckBoxPreAction extends CheckBox {

    private CheckBoxPreAction.PreActionListener preCheckedListener = null;
    private CheckBoxPreAction.PreActionListener preUncheckedListener = null;

    public CheckBoxPreAction(Context context) {
        super(context);
    }

    public CheckBoxPreAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxPreAction(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        // When a matching listener is set, it runs and the click is reported as handled without
        // calling super, so the checked state stays as it was and any change is left to the
        // listener.
        if (!isChecked() && null != preCheckedListener) {
            preCheckedListener.onAction();
            return true;
        }
        if (isChecked() && null != preUncheckedListener) {
            preUncheckedListener.onAction();
            return true;
        }
        return super.performClick();

    }

    public void setOnPreCheckedListener(CheckBoxPreAction.PreActionListener preCheckedListener) {
        this.preCheckedListener = preCheckedListener;
    }

    private void setOnPreUnCheckedListener(CheckBoxPreAction.PreActionListener preUncheckedListener) {
        this.preUncheckedListener = preUncheckedListener;
    }

    public interface PreActionListener {
        void onAction();
    }
}
