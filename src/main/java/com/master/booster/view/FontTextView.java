/*
 * Applies a typeface looked up by a numeric font type and, when autoFit is on, picks one of two
 * pixel text sizes by whether the text fits. XML attributes read at construction supply the font
 * type, both sizes, autoFit, and a flag that skips the FontManager availability check. Text
 * changes, size changes and every measure pass rerun the fit against the current width.
 */
package com.master.booster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import app.util.FontManager;
import com.fastclean.ram.boost.junk.xgj.R;

public class FontTextView extends TextView {
    private int fontType = -1;    // 字体类型

    private int normalTextSize = 50;
    /**
     * Pixel sizes used when the attributes are absent; smallTextSize replaces normalTextSize only
     * when the text does not fit.
     */
    private int smallTextSize = 70;
    /** 是否自适应 */
    private boolean autoFit = false;
    private boolean forceFontType = false;

    private TextPaint textPaint;

    public FontTextView(Context context) {
        // Both shorter constructors chain here with defStyle 0, so each path reaches
        // readAttributes.
        this(context, null, 0);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
        // Attribute indices follow the order of R.styleable.FontTextView; the font type
        // defaults to 3 when the attribute is absent.
        int fontType = array.getInt(3, 3);
        this.autoFit = array.getBoolean(0, autoFit);
        this.normalTextSize = array.getDimensionPixelSize(1, this.normalTextSize);
        this.smallTextSize = array.getDimensionPixelSize(2, this.smallTextSize);
        this.forceFontType = array.getBoolean(4, false);
        array.recycle();

        // Called after forceFontType is read, so the XML flag already governs the availability
        // check.
        setFontType(fontType);
    }

    public void setFontType(int fontType) {
        if (fontType == this.fontType) {
            return;
        }

        // Unless forced, the current typeface is kept when FontManager reports fonts unusable.
        if (!forceFontType && !FontManager.canUseFonts(getContext())) {
            return;
        }

        Typeface typeface = FontManager.getTypeface(fontType);
        if (typeface != null) {
            setIncludeFontPadding(false);
            setTypeface(typeface);
        }
    }

    public int getFontType() {
        return fontType;
    }

    private void fitText(String text, int viewWidth) {
        int availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        // Padding is excluded; with no room, as when width is still 0 before layout, the text size
        // is left as is.
        if (availableWidth <= 0) {
            return;
        }

        int textSize = normalTextSize;

        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        // Copies the view's paint so measuring uses its typeface, then overrides only the size;
        // the TextPaint is reused across calls.
        textPaint.set(getPaint());
        textPaint.setTextSize(textSize);

        // At 300px available, text measuring 320px at normalTextSize switches to smallTextSize.
        if (textPaint.measureText(text) >= availableWidth) {
            textSize = smallTextSize;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        if (autoFit && length() > 0) {
            fitText(text.toString(), getWidth());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && autoFit && length() > 0) {
            fitText(getText().toString(), w);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (autoFit && length() > 0) {
            fitText(getText().toString(), getMeasuredWidth());
        }
    }
}
