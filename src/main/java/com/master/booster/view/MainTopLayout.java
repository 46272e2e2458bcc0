/*
 * Custom header layout that draws, on top of its children, a large used-size number with its unit,
 * a centered caption, and a bottom progress band with a status line. Callers push data through
 * setmSize, setmOffset and setProgressAlpha, and scroll state through setmScrollY; each setter
 * stores fields and asks for a redraw, and draw() reads them all in one pass. The scroll offset
 * shrinks and slides the texts linearly and is clamped by the position passed with it. When
 * progress is exactly 1.0 the band fills the whole width and takes the alpha from
 * setProgressAlpha, so it can fade out.
 */
package com.master.booster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.DisplayUtils;

public class MainTopLayout extends RelativeLayout {
    /**
     * Upper limit for mScrollY; draw() clamps the scroll offset to it before interpolating.
     */
    private int mCurrentPos;
    private Context mContext;

    /**
     * Texts are centered against the display width from DisplayUtils, not this view's own width.
     */
    private int mScreenWidth;
    // 进度条相关
    private float mProgress = 0.0f;
    /**
     * Alpha (0 to 255) applied to the band and status paints only once progress is 1.0.
     */
    private int mProgressAlpha = 0xFF;
    private Paint mPaint;
    private Paint mPaintLg;

    private Paint mUsedValue;
    private Paint mTotalValue;// 单位

    private Paint mValueUsedDesc;// 已用描述

    private Paint mTextScanStatus; // 扫描第几步

    private String mUsed = "0.0";
    private String mTip = "CustomLayout";
    private String mTotal = "KB";
    private String mUsedTip = " ";// 已使用描述
    private String mScanStatus="";
    private Rect mTextBounds1;
    private Rect mTextBounds2;
    private Rect mTextBounds3;
    private Rect mTextBounds4;

    private int mValueTextSize;
    private int mScrollY;

    public MainTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initPaint();
    }

    private void initPaint() {
        mUsedValue = new Paint();
        mUsedValue.setTextSize(DisplayUtils.dpToPxFloat(mContext, 72));
        mUsedValue.setColor(getResources().getColor(R.color.colorWhite));
        mUsedValue.setTextAlign(Paint.Align.LEFT);
        mUsedValue.setAntiAlias(true);

        mTotalValue = new Paint();
        mTotalValue.setColor(getResources().getColor(R.color.colorWhite));
        mTotalValue.setTextSize(DisplayUtils.dpToPxFloat(mContext, 18));
        mTotalValue.setAntiAlias(true);

        mValueUsedDesc = new Paint();
        mValueUsedDesc.setTextSize(DisplayUtils.dpToPxFloat(mContext, 16));
        mValueUsedDesc.setColor(getResources().getColor(R.color.colorWhite));
        mValueUsedDesc.setAntiAlias(true);

        mTextScanStatus = new Paint();
        mTextScanStatus.setTextSize(DisplayUtils.dpToPxFloat(mContext, 10));
        mTextScanStatus.setColor(getResources().getColor(R.color.colorBlack));

        // 进度条
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.colorProgressOld));
        mPaintLg = new Paint();

        mTextBounds1 = new Rect();
        mTextBounds2 = new Rect();
        mTextBounds3 = new Rect();
        mTextBounds4 = new Rect();
        mUsedValue.getTextBounds("1450", 0, 4, mTextBounds1);
        mValueTextSize = mTextBounds1.width();

        mScreenWidth = DisplayUtils.getScreenWidthPx(mContext);
    }

    @Override
    public void draw(Canvas canvas) {
        // Children are drawn first by super.draw, so everything below paints over them.
        super.draw(canvas);

        if (mScrollY > mCurrentPos) {
            mScrollY = mCurrentPos;
        }
        // Scroll shrinks the number in integer math: mScrollY * 38 / 62 pixels come off the 72dp
        // size, e.g. mScrollY 31 gives 31*38/62 = 19 px smaller.
        mUsedValue.setTextSize(DisplayUtils.dipToPx(mContext, 72) - mScrollY * (72 - 34) / (110 - 48));
        Paint.FontMetrics fontMetrics1 = mUsedValue.getFontMetrics();
        mUsedValue.getTextBounds(mUsed, 0, mUsed.length(), mTextBounds1);
        // Unit bounds are remeasured only when the number is at exactly the 72dp float size;
        // otherwise mTextBounds2 keeps the width from the last such frame (zero before any), and
        // that width feeds the centering below.
        if (mUsedValue.getTextSize() == DisplayUtils.dpToPxFloat(mContext, 72)) {
            mUsedValue.getTextBounds(mUsed, 0, mUsed.length(), mTextBounds1);
            mTotalValue.getTextBounds(mTotal, 0, mTotal.length(), mTextBounds2);
        }
        // Margin centers number, unit and a 12dp gap across the screen width; it is recomputed
        // each frame because mTextBounds1 follows the shrinking text.
        float margin = (mScreenWidth - mTextBounds1.width() - mTextBounds2.width() - DisplayUtils.dipToPx(mContext, 12)) / 2;
        // The number moves left by mScrollY*120/62 and down by mScrollY*10/62 px; subtracting the
        // negative fontMetrics.top places the text top near the 2dp line.
        canvas.drawText(mUsed, margin - mScrollY * (300 - 180) / (110 - 48),
                DisplayUtils.dipToPx(mContext, 38 - 36) - fontMetrics1.top + mScrollY * (48 - 38) / (110 - 48),
                mUsedValue);
        Paint.FontMetrics fontMetrics2 = mTotalValue.getFontMetrics();
        // Unit sits 14dp right of the number and moves left mScrollY*125/62 and up mScrollY*21/62
        // px, so at mScrollY 62 it shifts 125 px left and 21 px up.
        canvas.drawText(mTotal, margin + mTextBounds1.width() + DisplayUtils.dipToPx(mContext, 28 - 14) - mScrollY * (304 - 179) / (110 - 48),
                DisplayUtils.dipToPx(mContext, 110 - 62) - fontMetrics2.top - mScrollY * (79 - 58) / (110 - 48),
                mTotalValue);
        Paint.FontMetrics fontMetrics3 = mValueUsedDesc.getFontMetrics();
        // Caption grows by mScrollY*2/62 px: 1 px once mScrollY reaches 31, 2 px at 62.
        mValueUsedDesc.setTextSize(DisplayUtils.dipToPx(mContext, 16) + mScrollY * 2 / (110 - 48));

        mValueUsedDesc.getTextBounds(mUsedTip, 0,mUsedTip.length(),mTextBounds3);
        margin = (mScreenWidth - mTextBounds3.width()) / 2;

        // Caption is centered on its own measured width, then shifted left mScrollY*22/62 and up
        // mScrollY*54/62 px.
        canvas.drawText(mUsedTip, margin - mScrollY * 22 / (110 - 48),
                DisplayUtils.dipToPx(mContext, 110 - 30) - fontMetrics3.top - mScrollY * (130 - 76) / (110 - 48),
                mValueUsedDesc);
        Paint.FontMetrics fontMetrics5 = mTextScanStatus.getFontMetrics();
        mTextScanStatus.getTextBounds(mScanStatus, 0, mScanStatus.length(), mTextBounds4);
        // Any progress other than exactly 1.0 draws the track at full width and the gradient only
        // across width*mProgress.
        if (mProgress != 1.0) {
            canvas.drawRect(0, getHeight()-DisplayUtils.dipToPx(mContext,17), getWidth(), getHeight()-DisplayUtils.dipToPx(mContext,1), mPaint);
            // Gradient runs from x 0 to the progress edge, so the end color follows the edge as
            // progress grows.
            LinearGradient lg = new LinearGradient(0, getHeight() - DisplayUtils.dipToPx(mContext,17), getWidth()*mProgress, getHeight()-DisplayUtils.dipToPx(mContext,1),
                    getResources().getColor(R.color.colorWhite), getResources().getColor(R.color.color_scan_progress_end_color), Shader.TileMode.MIRROR); //线性渐变
            mPaintLg.setShader(lg);
            canvas.drawRect(0, getHeight()-DisplayUtils.dipToPx(mContext,17), getWidth()*mProgress, getHeight()-DisplayUtils.dipToPx(mContext,1), mPaintLg);
            new PorterDuffXfermode(PorterDuff.Mode.ADD);
            // Status line is centered on screen width with its top at 132dp.
            canvas.drawText(mScanStatus, (mScreenWidth - mTextBounds4.width()) / 2,
                    DisplayUtils.dipToPx(mContext,132) - fontMetrics5.top, mTextScanStatus);
        } else {
            // These alpha values stay on the shared paints for every later draw.
            mPaint.setAlpha(mProgressAlpha);
            mPaintLg.setAlpha(mProgressAlpha);
            mTextScanStatus.setAlpha(mProgressAlpha);
            canvas.drawRect(0, getHeight()-DisplayUtils.dipToPx(mContext,17), getWidth(), getHeight()-DisplayUtils.dipToPx(mContext,1), mPaint);
            LinearGradient lg = new LinearGradient(0, getHeight() - DisplayUtils.dipToPx(mContext,17), getWidth()*mProgress, getHeight()-DisplayUtils.dipToPx(mContext,1),
                    getResources().getColor(R.color.colorWhite), getResources().getColor(R.color.color_scan_progress_end_color), Shader.TileMode.MIRROR); //线性渐变
            mPaintLg.setShader(lg);
            // At completion the gradient rect covers the full width.
            canvas.drawRect(0, getHeight()-DisplayUtils.dipToPx(mContext,17), getWidth(), getHeight()-DisplayUtils.dipToPx(mContext,1), mPaintLg);
            new PorterDuffXfermode(PorterDuff.Mode.ADD);
            canvas.drawText(mScanStatus, (mScreenWidth - mTextBounds4.width()) / 2,
                    DisplayUtils.dipToPx(mContext,132) - fontMetrics5.top, mTextScanStatus);
        }
    }

    /**
     * Stores the offset and its clamp bound together; a redraw is enough because all sizes and
     * positions are computed in draw().
     */
    public void setmScrollY(int scrollY, int currentPos) {
        mScrollY = scrollY;
        mCurrentPos = currentPos;
        invalidate();
    }

    public void setmSize(String used, String total) {
        used = used + "";
        mTotal = total + "";
        // A used value of "0.0" is ignored so the last figure stays on screen; total is always
        // replaced, and a null total becomes the text "null" through string concatenation.
        if (!used.equals("0.0")) {
            mUsed = used + "";
        }
        invalidate();
        requestLayout();
    }

    public void setmOffset(float progress, String scanStatus, String usedTip) {
        mProgress = progress;
        // A null status keeps the previous status text.
        if (scanStatus!=null){
            mScanStatus = scanStatus + "";
        }
        // Only progress exactly equal to 1.0f swaps in the trash_found string; any other value
        // shows usedTip as passed.
        if (progress ==1.0f){
            mUsedTip=getResources().getString(R.string.trash_found);
        }else{
            mUsedTip = usedTip;
        }
        invalidate();
        requestLayout();
    }
    public void setProgressAlpha(int value){
        // Visible only while mProgress is 1.0, the one branch of draw() that applies it.
        mProgressAlpha = value;
        invalidate();
    }
}
