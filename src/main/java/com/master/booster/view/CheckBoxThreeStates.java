/*
 * Adds an indeterminate state to a checkbox by swapping its button drawable. Two drawables come
 * from XML attributes; setChecked(checked, indeterminate) shows one drawable in indeterminate mode
 * and the other otherwise, then sets the checked flag. The one-argument setChecked clears the
 * indeterminate flag, so any ordinary check change leaves that state.
 */
package com.master.booster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.master.booster.trash.view.CheckBoxPreAction;

import com.fastclean.ram.boost.junk.xgj.R;

public class CheckBoxThreeStates extends CheckBoxPreAction {
    private boolean indeterminate = false;
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;
    private Drawable currentDrawable = null;

    public CheckBoxThreeStates(Context context) {
        // Without attributes both drawables stay null.
        super(context);
    }

    public CheckBoxThreeStates(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public CheckBoxThreeStates(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxThreeStates);

        for (int i = 0, n = typedArray.getIndexCount(); i < n; i++) {
            int attr = typedArray.getIndex(i);
            // Indices 0 and 1 are positions inside R.styleable.CheckBoxThreeStates, so they
            // must follow that array's order.
            if (attr == 0) {
                checkedDrawable = typedArray.getDrawable(attr);
            } else if (attr == 1) {
                uncheckedDrawable = typedArray.getDrawable(attr);
            }
        }
        // TypedArray instances are pooled, so it must be recycled once the drawables are read.
        typedArray.recycle();
    }

    public void setChecked(boolean checked, boolean indeterminate) {
        this.indeterminate = indeterminate;
        // Indeterminate mode shows checkedDrawable and forces the box unchecked; the definite
        // branch shows uncheckedDrawable and applies the given checked value.
        if (indeterminate) {
            if (currentDrawable != checkedDrawable) {
                setButtonDrawable(checkedDrawable);
            }
            if (isChecked()) {
                setChecked(false);
            }
        } else {
            if (currentDrawable != uncheckedDrawable) {
                setButtonDrawable(uncheckedDrawable);
            }
            setChecked(checked);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Cleared before the superclass call, so checks made through this method, such as a tap
        // toggling the box, end the indeterminate state.
        indeterminate = false;
        super.setChecked(checked);
    }
}
