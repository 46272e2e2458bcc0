/*
 * Draws a gauge: a gray 270-degree track and a colored arc over it, both starting at 135 degrees
 * so the gap sits at the bottom, with a radial-gradient disc in the centre. The view measures
 * itself to the gauge size from a dimension resource plus 6dp, whatever its parent offers.
 * setPercent and setBigCircleColor store values and invalidate, and onDraw derives the arc's sweep
 * from percent each time.
 */
package com.master.booster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.DisplayUtils;

public class MainPageTopView extends View {
    private static final String logTag = "MainPageTopView";
    private Context context;

    /** 执行进度 */
    private int percent;
    /** 用于绘制扫描进度的画笔*/
    private Paint progressPaint;

    /**
     * Arc color, kept separately so setBigCircleColor can change it; onDraw reapplies it to
     * progressPaint before drawing.
     */
    private int bigCircleColor;
    /** 用于绘制进度背景轨道的画笔*/
    private Paint trackPaint;

    private Paint centerPaint;

    public MainPageTopView(Context context) {
        this(context, null);
    }

    public MainPageTopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        percent = 0;
        this.context = context;
        initPaints();
    }

    public MainPageTopView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaints() {
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        bigCircleColor = getResources().getColor(R.color.main_page_top_big_circle_green_color);
        progressPaint.setColor(bigCircleColor);
        progressPaint.setStyle(Paint.Style.STROKE);// 空心样式
        progressPaint.setStrokeWidth(DisplayUtils.dipToPx(context, 6));

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(getResources().getColor(R.color.main_page_top_big_circle_gray_color));
        trackPaint.setStyle(Paint.Style.STROKE);// 空心样式
        trackPaint.setStrokeWidth(DisplayUtils.dipToPx(context, 6));

        centerPaint = new Paint();
        float bigCircleWidth = getResources().getDimension(R.dimen.main_page_top_real_circle_width);
        // Gradient centred at half the disc width along the top edge, in canvas coordinates,
        // running from start to end color over one full disc width and mirroring beyond it.
        RadialGradient radialGradient = new RadialGradient(
                bigCircleWidth / 2,
                0,
                bigCircleWidth,
                getResources().getColor(R.color.main_page_top_real_circle_radial_start_color),
                getResources().getColor(R.color.main_page_top_real_circle_radial_end_color),
                Shader.TileMode.MIRROR);
        centerPaint.setShader(radialGradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getResources().getDimension(R.dimen.main_page_top_big_circle_width);
        // Inset 3dp from the padding, half the 6dp stroke, so the stroke stays inside the bounds
        // that onMeasure adds 6dp for.
        RectF rect = new RectF(
                getPaddingLeft() + DisplayUtils.dipToPx(context, 3),
                getPaddingTop() + DisplayUtils.dipToPx(context, 3),
                getPaddingLeft() + DisplayUtils.dipToPx(context, 3) + width,
                getPaddingTop() + DisplayUtils.dipToPx(context, 3) + width);


        // percent 50 gives 135 degrees, 100 gives 270, and 150 is capped at 270.
        float sweepAngle = percent / 100F * 270F;
        if (sweepAngle > 270f) {
            sweepAngle = 270F;
        }
        progressPaint.setColor(bigCircleColor);
        // Track always covers the full 270 degrees, so the progress arc is drawn over it.
        canvas.drawArc(rect, 135f, 270F, false, trackPaint);
        canvas.save();
        canvas.drawArc(rect, 135f, sweepAngle, false, progressPaint);
        canvas.restore();
        // Disc radius is half its dimension; the centre is half the view size offset by the
        // padding.
        float radius = getResources().getDimension(R.dimen.main_page_top_real_circle_width) / 2;

        // 在View中心绘制实心圆
        canvas.drawCircle(getPaddingLeft() + getWidth() / 2, getPaddingTop() + getHeight() / 2, radius, centerPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float width = getResources().getDimension(R.dimen.main_page_top_big_circle_width);
        // Replaces the superclass result: a 200px gauge with 6dp at 18px measures 218 by 218,
        // ignoring padding.
        setMeasuredDimension(
                (int)(width + DisplayUtils.dipToPx(context, 6)),
                (int)(width + DisplayUtils.dipToPx(context, 6)));
    }

    /**
     * 设置进度百分比
     */
    public void setPercent(int percent) {
        this.percent = percent;
        invalidate();
    }

    public void setBigCircleColor(int color) {
        bigCircleColor = color;
        invalidate();
    }
}
