/*
 * Custom View that keeps the Context passed to any of its three constructors. It overrides no
 * drawing or measuring method, so on screen it behaves as a plain View with whatever background
 * and size its layout attributes give it.
 */
package com.master.booster.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fastclean.ram.boost.junk.xgj.R;

public class ScanTrashView extends View {
    private static final String TAG = "ScanTrashView";

    private Context context;

    private Paint paint;

    public ScanTrashView(Context context) {
        super(context);
        this.context = context;
    }

    public ScanTrashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ScanTrashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(this.getResources().getColor(R.color.color_99FFFFFF));

    }
}
