/*
 * Draws an animated thermometer. The inner bitmap masks a filled rectangle whose top edge sweeps
 * downward over five seconds while its colour shifts from red toward white, and the outer drawable
 * is drawn on top. Drawing waits until onSizeChanged has fitted the drawables to the view height;
 * before that, onDraw falls back to the plain View. The sweep repeats by re-posting invalidation
 * while looping is true. playExitAnimation stops the loop and runs a ProgressAnimation whose
 * progress callback, past the halfway point, switches the view to the snowflake drawable for good.
 */
package com.master.booster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.ProgressAnimation;

public class ThermometerView extends View implements ProgressAnimation.ProgressListener {
    private Drawable outerDrawable;

    private Drawable snowDrawable;

    private Rect destRect;

    private Bitmap innerBitmap;

    private Rect innerSrcRect;

    private Paint paint;

    private Rect fillRect;

    private Xfermode xfermode;

    /**
     * Becomes true when exit progress first passes 0.5 and is never reset, after which onDraw only
     * draws the snowflake.
     */
    private boolean filled;

    /**
     * While true, each animated onDraw requests another frame; playExitAnimation clears it.
     */
    private boolean looping;

    private PaintFlagsDrawFilter drawFilter;

    private Interpolator interpolator;

    /**
     * -1 means the sweep has not started; the first animated draw sets it to the current time.
     */
    private long startTime;

    /**
     * When true, onDraw skips the sweep and shows the snowflake; setAnimationEnabled sets it to
     * the inverse of its argument.
     */
    private boolean animationDisabled;

    private boolean sizeReady;

    public ThermometerView(Context context) {
        super(context);
        init();
    }

    public ThermometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThermometerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        filled = false;
        looping = true;
        sizeReady = false;
        startTime = -1;
        animationDisabled = false;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        // DST_IN keeps the fill rectangle already drawn in the layer only where the inner bitmap
        // is opaque, cutting the fill to the bitmap's shape.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        outerDrawable = getResources().getDrawable(R.drawable.thermo_outer);
        snowDrawable = getResources().getDrawable(R.drawable.cpu_cool_down_snow);
        BitmapDrawable id = (BitmapDrawable) getResources().getDrawable(R.drawable.thermo_inner);
        if (id != null) {
            innerBitmap = id.getBitmap();
        } else {
            animationDisabled = true;
        }
        innerSrcRect = new Rect(0, 0, innerBitmap.getWidth(), innerBitmap.getHeight());
        setWillNotDraw(false);
        interpolator = new LinearInterpolator();
    }

    @Override
    public void onProgress(float factor) {
        // The filled flag makes this fire only on the first factor above 0.5, so the redraw is
        // requested once.
        if (!filled && factor > 0.5) {
            filled = true;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        // destRect and fillRect are built in onSizeChanged, so drawing before it returns early.
        if (!sizeReady) {
            super.onDraw(canvas);
            return;
        }

        if (animationDisabled || filled) {
            snowDrawable.draw(canvas);
            return;
        }

        long currentTime = System.currentTimeMillis();

        if (startTime == -1) startTime = currentTime;

        // Elapsed time over 5000 ms gives the progress, so 2500 ms yields 0.5 with the linear
        // interpolator; past 0.9 (about 4500 ms) startTime resets and the next frame starts again
        // near 0.
        float barPos = interpolator.getInterpolation((float) (currentTime - startTime) / 5000);
        if (barPos > 0.9) startTime = currentTime;
        // The top edge moves from 10% of the height at progress 0 toward the bottom near 0.9; for
        // example, a height of 400 at progress 0.5 puts it at 240.
        fillRect.top = (int) (getHeight() * (0.1f + barPos));
        // The offscreen layer confines the DST_IN mask to the fill drawn in this layer, leaving
        // content already on the canvas untouched.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        // Green and blue rise with progress, so the fill goes from pure red at 0 to about (255,
        // 229, 229) at 0.9.
        int color32 = (int) (255 * barPos);
        paint.setColor(Color.rgb(0xFF, color32, color32));
        canvas.drawRect(fillRect, paint);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(innerBitmap, innerSrcRect, destRect, paint);
        // Cleared so the next frame's fill rectangle is drawn normally instead of being masked.
        paint.setXfermode(null);
        canvas.restoreToCount(count);
        outerDrawable.draw(canvas);
        if (looping)
            postInvalidate();
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutDrawables();
        sizeReady = true;
        postInvalidate();
    }

    private void layoutDrawables() {
        int width = getWidth();
        int height = getHeight();
        destRect = new Rect(0, 0, width, height);

        Rect snowRect = new Rect(destRect);
        // Scales the snowflake's intrinsic width to the view height to keep its aspect ratio, then
        // centres it; an intrinsic size of 100x200 in a 300x400 view gives a width of 200 and 50
        // px of padding on each side.
        int newWidth = snowDrawable.getIntrinsicWidth() * height / snowDrawable.getIntrinsicHeight();
        int paddingHorizontal = (width - newWidth) / 2;
        snowRect.left += paddingHorizontal;
        snowRect.right -= paddingHorizontal;
        snowDrawable.setBounds(snowRect);

        // Same fitting for the inner bitmap; its centred rect is shared by the mask target, the
        // fill rectangle and the outer drawable so that all three line up.
        newWidth = innerBitmap.getWidth() * height / innerBitmap.getHeight();
        paddingHorizontal = (width - newWidth) / 2;
        destRect.left += paddingHorizontal;
        destRect.right -= paddingHorizontal;
        fillRect = new Rect(destRect);

        outerDrawable.setBounds(destRect);
    }

    public void setAnimationEnabled(boolean enabled) {
        animationDisabled = !enabled;
    }

    public void playExitAnimation() {
        looping = false;
        // Pivots on the view centre; this view is the progress listener, so onProgress receives
        // the animation's progress factor.
        ProgressAnimation anim =
                new ProgressAnimation(getWidth() / 2f, getHeight() / 2f, false);
        anim.setProgressListener(this);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes the finished animation from the view once it ends.
                clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        startAnimation(anim);
    }
}
