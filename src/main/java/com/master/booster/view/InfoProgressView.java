/*
 * Draws a thin ring progress indicator: a white arc from the top covering the progress, a
 * translucent arc for the rest, and an optional faint filled disc inside. setProgress clamps the
 * value and converts it to a sweep angle, onSizeChanged fits the ring into the largest square at
 * the top-left, and onDraw paints from those cached values.
 */
package com.master.booster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util.DeviceUtils;

public class InfoProgressView extends View {
    /** 环形进度条宽度 */
    private int strokeWidth;
    /** 画笔 */
    private Paint paint;
    /** 环形区域 */
    private RectF arcBounds;
    private float radius;
    private int centerX;
    private int centerY;

    /** 进度 0-100 */
    private int progress;
    /** 绘制进度时转动角度*/
    private float sweepAngle;

    private boolean showCenterCircle;

    private Context context;

    public InfoProgressView(Context context) {
        this(context, null);
    }

    public InfoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        strokeWidth = DeviceUtils.dpToPx(context, 2.0F);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        arcBounds = new RectF();
    }

    private void drawProgress(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // -90 degrees is the top; Canvas angles run clockwise.
        canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);

        paint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        // Starts where progress ends and wraps a full 360 degrees; translucent white over the
        // opaque white arc still reads as white.
        canvas.drawArc(arcBounds, -90 + sweepAngle, 360, false, paint);

        if (this.showCenterCircle) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(0x1F, 0xFF, 0xFF, 0xFF));
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }

    public void setProgress(int progress) {
        // Clamping: 0 or less gives 0, 1 stays 1, 2 to 96 pass through, 97 to 99 become 97, and
        // 100 or more gives a full circle.
        if (progress > 0) {
            if (progress >= 100) {
                progress = 100;
            } else if (progress <= 1) {
                progress = 1;
            } else if (progress >= 97) {
                progress = 97;
            }
        } else {
            progress = 0;
        }

        this.progress = progress;
        // 3.6 degrees per percent: 50 gives 180, 97 gives 349.2.
        this.sweepAngle = this.progress * 3.6f;
        // postInvalidate, so this may be called off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int halfStroke = strokeWidth >> 1;
        int squareSize = (w > h) ? h : w;
        arcBounds.left = arcBounds.top = halfStroke;
        // Inset by half the stroke so it stays inside the square: at w 200, h 120 and a 6px
        // stroke, bounds span 3 to 117, centre 60, radius 57.
        arcBounds.right = arcBounds.bottom = squareSize - halfStroke;
        centerX = centerY = squareSize >> 1;
        radius = centerX - halfStroke;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handle = super.onTouchEvent(event);
        if (handle) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    invalidate();
                    break;
            }
            // Redraws on a handled press but reports every event unhandled.
            return false;
        } else {
            return false;
        }
    }
}
