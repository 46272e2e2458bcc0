/*
 * Renders a scan dial from three layers: a translucent full ring, a white progress arc over it,
 * and a thin highlight circle whose radius and alpha can change. Setters store the start angle,
 * sweep, highlight radius or alpha and invalidate, and onDraw repaints every layer from those
 * fields. All shapes share one centre at half the screen width and half the measured view height,
 * and the ring and arc both use a 120dp radius.
 */
package com.master.booster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.DisplayUtils;
import app.util.RuntimeFlags;

public class CircleView extends View
{
    private static final String logTag = "CircleView";
    private Context context;
    /** 用于绘制扫描进度的画笔*/
    private Paint progressPaint;

    /** 用于绘制外圈圆环的画笔*/
    private Paint ringPaint;

    /** 用于绘制高亮白圈的画笔*/
    private Paint highlightPaint;

    /** 起始角度*/
    private float startAngle = 300;

    /** 经过的角度*/
    private float sweepAngle;

    /** 高光圈半径*/
    private int radius = 137;

    /** 外圈圈线透明度*/
    private int lineAlpha = 255;

    public CircleView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    private void initPaints(){
        // 绘制扫描进度的画笔初始化
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);// 空心样式
        progressPaint.setColor(getResources().getColor(R.color.colorWhite));
        progressPaint.setStrokeWidth(DisplayUtils.dipToPx(context, 8));
        // 绘制外圈圆环的画笔初始化
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);// 空心样式
        ringPaint.setColor(getResources().getColor(R.color.color_99FFFFFF));
        // Same 8dp width as the progress paint, so the arc covers the ring exactly where they
        // overlap.
        ringPaint.setStrokeWidth(DisplayUtils.dipToPx(context, 8));
        // 绘制高亮白圈的画笔
        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(DisplayUtils.dipToPx(context, 2));
        highlightPaint.setColor(getResources().getColor(R.color.color_99FFFFFF));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制外圈圆环
        canvas.drawCircle(DisplayUtils.getScreenWidthPx(context) / 2, getMeasuredHeight()/2,
                DisplayUtils.dipToPx(context, 120), ringPaint);

        // 绘制扫描进度弧
        canvas.drawArc(
                new RectF(
                        DisplayUtils.getScreenWidthPx(context) / 2 - DisplayUtils.dipToPx(context, 120),
                        getMeasuredHeight() / 2 - DisplayUtils.dipToPx(context, 120),
                        DisplayUtils.getScreenWidthPx(context) / 2 + DisplayUtils.dipToPx(context, 120),
                        getMeasuredHeight() / 2 + DisplayUtils.dipToPx(context, 120)),
                startAngle, sweepAngle, false, progressPaint);
        // 绘制高亮白圈
        highlightPaint.setAlpha(lineAlpha);
        canvas.drawCircle(DisplayUtils.getScreenWidthPx(context) / 2, getMeasuredHeight() / 2,
                DisplayUtils.dipToPx(context, radius), highlightPaint);
    }

    public void setStartAngle(float start)
    {
        this.startAngle = start;
        invalidate();
    }

    public void setSweepAngle(float sweepAngle)
    {
        if (RuntimeFlags.enabled) {
            Log.d(logTag, "setSweepAngle:" + sweepAngle);
        }
        // Redraws only on a real change, unlike the other setters, which always invalidate.
        if (this.sweepAngle != sweepAngle) {
            this.sweepAngle = sweepAngle;
            invalidate();
        }
    }

    public void setRadius(int radius){
        this.radius = radius;
        invalidate();
    }

    public void setLineAlpha(float lineAlpha)
    {
        // A fraction of 0.5 becomes 127, since the cast truncates 127.5.
        this.lineAlpha = (int) (lineAlpha * 255);
        invalidate();
    }
}
