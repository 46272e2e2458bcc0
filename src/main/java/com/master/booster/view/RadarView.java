/*
 * Expanding ripple effect: it adds rippleCount circle children centered in the layout and animates
 * each to grow from scale 1 to maxScale while fading from alpha 1 to 0, repeating without end.
 * Ripples are staggered by duration / rippleCount so they leave the center one after another.
 * Every child draws with one shared Paint, so setRadarColor recolors all of them at once. Setup
 * happens in the attribute constructors outside edit mode; startAnimation and stopAnimation then
 * run or end the single AnimatorSet.
 */
package com.master.booster.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.fastclean.ram.boost.junk.xgj.R;

import java.util.ArrayList;

public class RadarView extends RelativeLayout {
    private static final float DEFAULT_SCALE = 6.0f;
    private static final int DEFAULT_DURATION = 3000;
    private static final int DEFAULT_COUNT = 6;
    /**
     * Style 0 means filled circles; any other value draws outlines of strokeWidth.
     */
    private static final int DEFAULT_STYLE = 0;


    private int rippleColor;
    private int rippleCount;
    private int duration;
    private float maxScale;
    private float rippleRadius;
    private int style;

    private float strokeWidth;
    private int startDelay;

    private Paint paint;
    private AnimatorSet animatorSet;
    private LayoutParams layoutParams;
    private ArrayList<Animator> animators;
    /**
     * One entry per ripple after setup; starting and recoloring walk this list.
     */
    private ArrayList<RippleCircleView> rippleViews = new ArrayList<RippleCircleView>();
    /**
     * Guards against starting the set twice or ending it when idle.
     */
    private boolean animating = false;

    public RadarView(Context context) {
        // This constructor skips initAttributes, so no ripples, paint or animators are created.
        super(context);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Edit mode returns before reading attributes, leaving the view empty in layout previews.
        if (isInEditMode())
            return;

        if (attrs == null) {
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }
        // Attributes are read by raw index into RippleBackground: 0 color, 1 duration, 2 radius, 3
        // count, 4 scale, 5 stroke width, 6 style.
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.RippleBackground);
        rippleColor = a.getColor(0, getResources().getColor(R.color.rippelColor));
        strokeWidth = a.getDimension(5, getResources().getDimension(R.dimen.rippleStrokeWidth));
        rippleRadius = a.getDimension(2, getResources().getDimension(R.dimen.rippleRadius));
        duration = a.getInt(1, DEFAULT_DURATION);
        rippleCount = a.getInt(3, DEFAULT_COUNT);
        maxScale = a.getFloat(4, DEFAULT_SCALE);
        style = a.getInt(6, DEFAULT_STYLE);
        a.recycle();

        // With the defaults, 3000 / 6 gives 500 ms between ripple starts; a rippleCount of 0
        // throws ArithmeticException here.
        startDelay = duration / rippleCount;
        paint = new Paint();
        paint.setAntiAlias(true);
        if (style == DEFAULT_STYLE) {
            // Filled style zeroes strokeWidth so the child size and drawn radius below ignore any
            // stroke attribute.
            strokeWidth = 0;
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        }
        paint.setColor(rippleColor);

        // Each child box holds the radius plus stroke on both sides, e.g. radius 64 and stroke 2
        // give 132 px.
        int rippleDiameter = (int) ((rippleRadius + strokeWidth) * 2);
        layoutParams = new LayoutParams(rippleDiameter, rippleDiameter);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);

        animatorSet = new AnimatorSet();
        // AnimatorSet duration and interpolator override those of every child animator.
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animators = new ArrayList<Animator>();

        for (int i = 0; i < rippleCount; i++) {
            RippleCircleView rippleView = new RippleCircleView(getContext());
            addView(rippleView, layoutParams);
            rippleViews.add(rippleView);
            final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, maxScale);
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
            // Ripple i waits i * startDelay before its first run; X, Y and alpha share that delay
            // so they stay in step.
            scaleXAnimator.setStartDelay(i * startDelay);
            animators.add(scaleXAnimator);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, maxScale);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleYAnimator.setStartDelay(i * startDelay);
            animators.add(scaleYAnimator);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0f);
            alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
            alphaAnimator.setStartDelay(i * startDelay);
            animators.add(alphaAnimator);
        }

        // All animators start together; their individual delays produce the stagger.
        animatorSet.playTogether(animators);
    }

    /**
     * Starts the ripple Animation
     */

    public void startAnimation() {
        if (!isAnimating()) {
            // Children start INVISIBLE, so they are shown before the set starts.
            for (RippleCircleView rippleView : rippleViews) rippleView.setVisibility(View.VISIBLE);
            animatorSet.start();
            animating = true;
        }
    }


    public void stopAnimation() {
        if (isAnimating()) {
            // Children stay visible after the set ends.
            animatorSet.end();
            animating = false;
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * sets the color of ripple.
     *
     * @param color
     */
    public void setRadarColor(int color) {
        paint.setColor(color);
        for (RippleCircleView rippleView : rippleViews) {
            // Invalidating each child makes it redraw with the new shared paint color.
            rippleView.invalidate();
        }
    }


    class RippleCircleView extends View {

        public RippleCircleView(Context context) {
            super(context);
            setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Circle is centered in its box and shrunk by strokeWidth so a stroked outline stays
            // inside the bounds.
            int radius = (Math.min(getWidth(), getHeight())) / 2;
            canvas.drawCircle((float) radius, (float) radius, radius - strokeWidth, paint);
        }
    }


}
