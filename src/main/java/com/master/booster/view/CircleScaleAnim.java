/*
 * Draws a white outlined circle whose radius is animated with a spring interpolator. animateRadius
 * builds a ValueAnimator over AnimatedInt wrappers; on every frame the evaluator interpolates a
 * new AnimatedInt, the update listener stores it in currentValue and invalidates, and onDraw
 * strokes the circle at that radius. Until the first frame arrives currentValue is null and
 * nothing is drawn.
 */
package com.master.booster.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.util.DisplayUtils;
import app.util.SpringInterpolator;

public class CircleScaleAnim extends View {
    private static final String logTag = "CustomCircle";
    private Context context;
    /** 空心圆画笔 */
    private Paint strokePaint;
    private Paint ringPaint;
    private static final int defaultValue = 0;
    private float baseRadius = 100.0f;
    private AnimatedInt startValue;
    /** 当前的半径变量 */
    private AnimatedInt currentValue;

    /** 构造图像 */
    public CircleScaleAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    /** 画笔初始化 */
    private void initPaint() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);// 空心样式
        strokePaint.setColor(Color.WHITE);
        // Stroke is 2dp wide; radius values are pixels, as passed to animateRadius.
        strokePaint.setStrokeWidth(DisplayUtils.dipToPx(context, 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing to draw before animateRadius has produced a frame. When drawn, the circle is
        // centred at half the screen width, not the view width, and 202dp below the view's top.
        if (currentValue == null) {
            return;
        }
        // 绘制空心圆
        canvas.drawCircle(DisplayUtils.getScreenWidthPx(context) / 2, DisplayUtils.dipToPx(context, 202),
                currentValue.getValue(), strokePaint);
    }

    /** 对半径的加速动画 */
    public void animateRadius(int startValue, int endValue) {
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new AnimatedIntEvaluator(), new AnimatedInt(startValue),
                new AnimatedInt(endValue)); // AnimatedInt 只包装了一个int成员，以便对其做动画
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ValueAnimator.getAnimatedValue可以得到当前动画的值
                currentValue = (AnimatedInt) animation.getAnimatedValue();
                invalidate(); // 重绘
            }
        });
        // Each call builds and starts its own animator; nothing here cancels an earlier one, whose
        // updates would also write currentValue.
        setAnimParams(valueAnimator);
    }

    /** 设置动画参数 */
    private void setAnimParams(ValueAnimator valueAnimator) {
        valueAnimator.setDuration(2500);
        SpringInterpolator springInterpolator = new SpringInterpolator(0.2, 20);// 弹簧器效果
        valueAnimator.setInterpolator(springInterpolator);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        // Repeat count 0 plays the 2.5 s animation once, so RESTART has no effect.
        valueAnimator.setRepeatCount(0);
        valueAnimator.start();
    }

    /** AnimatedInt内部类，对int进行包装，从而实现动画 */
    class AnimatedInt {
        private int value;

        public AnimatedInt(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /** AnimatedInt的估值器，按比例在起止值之间线性插值 */
    class AnimatedIntEvaluator implements TypeEvaluator {
        /** 调整函数 */
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue){
            // Both values must be AnimatedInt, which animateRadius guarantees for the animators it
            // builds.
            return interpolate(fraction, (AnimatedInt) startValue, (AnimatedInt) endValue);
        }
        /** 通过比例值和起始值的调整函数 */
        public AnimatedInt interpolate(float fraction, AnimatedInt startValue, AnimatedInt endValue) {
            int startInt = startValue.getValue();
            // Linear step: start 100, end 200, fraction 0.25 gives 125. The int cast truncates
            // toward zero, and a fraction outside 0 to 1 from the interpolator gives a radius past
            // the endpoints.
            int value =  (int) (startInt + fraction * (endValue.getValue() - startInt)); // 按比例插值得到的值
            return new AnimatedInt(value);
        }
    }
}
