/*
 * Draws a white pie wedge and a white disc over it, both centered horizontally on the screen and
 * vertically in this view. Animators drive the wedge through setStartAngle and setSweepAngle, and
 * setIsPressed toggles the disc's drop shadow; each setter stores its value and invalidates.
 */
package com.master.booster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.DisplayUtils;
import app.util.MainPageFragment;

public class MainpageAnimationView extends View {
    private static final String TAG = MainPageFragment.class.getSimpleName();
    private Context context;
    private Paint glowPaint;
    private Paint sweepPaint;
    private Paint strokePaint;

    private float radarRadius = 111;
    private int radarAlpha = 0xFF;

    /**
     * Android angles run clockwise from 3 o'clock, so 270 starts the wedge at 12 o'clock.
     */
    private float startAngle=270;
    private float sweepAngle;
    private boolean pressed = false;

    public MainpageAnimationView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public MainpageAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public MainpageAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        glowPaint = new Paint();
        glowPaint.setAntiAlias(true);
        sweepPaint = new Paint();
        sweepPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DisplayUtils.dipToPx(context, 1));


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A software layer is used because hardware-accelerated canvases render shadow layers on
        // shapes other than text only from API 28.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null); //关闭硬件加速

        sweepPaint.setColor(getResources().getColor(R.color.colorWhite));
        // Bounds are a turbo_png_size square; the negative sweep with useCenter true draws a pie
        // counterclockwise, e.g. sweepAngle 90 from 270 fills 12 o'clock back to 9 o'clock.
        canvas.drawArc(new RectF(DisplayUtils.getScreenWidthPx(context) / 2 - getResources().getDimension(R.dimen.turbo_png_size) / 2, getMeasuredHeight() / 2 - getResources().getDimension(R.dimen.turbo_png_size) / 2,
                        DisplayUtils.getScreenWidthPx(context) / 2 + getResources().getDimension(R.dimen.turbo_png_size) / 2, getMeasuredHeight() / 2 + getResources().getDimension(R.dimen.turbo_png_size) / 2),
                startAngle, -sweepAngle, true, sweepPaint);

        // Unpressed, the disc casts a 20px blurred shadow offset 10px down; a zero radius clears
        // the shadow while pressed.
        if (!pressed) {
            glowPaint.setShadowLayer(20, 0, 10, getResources().getColor(R.color.color_33000000));
        }else {
            glowPaint.setShadowLayer(0, 0, 0, 0);
        }
        glowPaint.setColor(getResources().getColor(R.color.colorWhite));
        // Disc is drawn after the wedge so it covers the wedge's center.
        canvas.drawCircle(DisplayUtils.getScreenWidthPx(context) / 2, getMeasuredHeight() / 2,
                getResources().getDimension(R.dimen.middle_circle_size)/2 , glowPaint);


    }

    // Animator accessors
    public void setSweepAngle(float angle) {
        this.sweepAngle = angle;
        invalidate();
    }
    public void setStartAngle(float angle){
        this.startAngle = angle;
        invalidate();
    }


    public void setRadarRadius(float f) {
        this.radarRadius = f;
        invalidate();
    }

    public void setRadarColor(int color) {
        this.strokePaint.setColor(color);
        invalidate();
    }


    public void setRadarAlpha(int i) {
        this.radarAlpha = i;
        invalidate();
    }

    public void setIsPressed(boolean pressed) {
        this.pressed = pressed;
        invalidate();
    }

}
