/*
 * Paints a battery fill level as a solid rectangle rising from the view's bottom edge, with its
 * height set by the percentage passed to setPercent.
 */
package com.master.booster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.DisplayUtils;
import app.util.RuntimeFlags;

public class BatteryView extends View {
    private static final String logTag = "BatteryView";
    private Context context;
    private Paint paint;    // 画笔
    /**
     * Holds a fraction, not a percentage: setPercent divides by 100, so 0 to 100 maps to 0 to 1.
     */
    private float percent;// 百分比

    public BatteryView(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.color_FFFF7989));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getRight();
        // The fill's top sits 73dp times the fraction above the bottom, whatever the view height;
        // percent 50 fills the lowest 36.5dp, and x spans from 0 to getRight().
        canvas.drawRect(0, getHeight() - DisplayUtils.dipToPx(context, 73) * percent, width, getHeight(), paint);
    }

    public void setPercent(float percent) {
        this.percent = percent / 100;
        // Schedules onDraw so the new level appears.
        invalidate();
        if (RuntimeFlags.enabled) {
            Log.d(logTag, "mPercent:" + this.percent + ", percent:" + percent);
        }
    }
}
