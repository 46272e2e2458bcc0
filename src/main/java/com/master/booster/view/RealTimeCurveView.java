/*
 * Draws a live, scrolling temperature chart: a smoothed line with a gradient fill, a grid, min and
 * max axis labels, column ticks, the clock time and a marker bitmap on the seventh point. Eight
 * values are seeded from TemperatureHistory. A chain of CurveGenerator subclasses then extends the
 * series one value at a time, each adding four intermediate values and then its target before
 * selectCurve installs the next. onDraw redraws itself continuously through postInvalidate. On the
 * first running frame it lays out, seeds and builds the points and paths; whenever 1200 ms have
 * passed since the last slide began, it runs a one-second animation that shifts the curve one
 * column left, then drops the oldest value, appends a new one and rebuilds. Nothing is drawn until
 * start() is called. After computeRange, the axis bounds shared by buildPoints, advanceCurve and
 * drawLabels only shift and never rescale.
 */
package com.master.booster.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.fastclean.ram.boost.junk.xgj.R;

import app.util.AppPreferences;
import app.util.DisplayUtils;
import app.util.HardwareAccelUtils;
import app.util.TemperatureHistory;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 折线图控件
 *
 */
public class RealTimeCurveView extends View {

    /**
     * One screen point per entry of values, rebuilt by buildPoints.
     */
    private final List points = new LinkedList<PointF>();
    /**
     * Temperature series, oldest first. Generators append at the tail and each finished slide
     * removes the head, so the count stays at eight after seeding.
     */
    private final LinkedList values = new LinkedList<Double>();
    private final Random random = new Random();

    private Context context;

    private int viewWidth, viewHeight;
    /**
     * Truncated integer extremes of the seeded values, used only by computeRange.
     */
    private int minValue, maxValue;
    /**
     * Axis bounds in Celsius: axisMin maps to the baseline and axisMax to the top of the plot, and
     * axisRange equals axisMax - axisMin and is at least 5.
     */
    private int axisMax, axisMin, axisRange;
    private int rowHeight, topMargin, bottomMargin;
    private int textSize, strokeWidth, halfStroke, labelPadding, labelOffset;
    private int plotWidth, plotHeight, baseline;
    private int columnWidth;
    private int circleSize, circleX;
    private int dividerHeight;

    /**
     * Right edge of the curve's clip; drawCurve recomputes it after drawing, so each value applies
     * to the next frame.
     */
    private int clipRight;

    /**
     * Canvas offset of the curve during a slide. translateX runs from 0 to -columnWidth, while
     * translateY eases an axis-shift jump back to zero.
     */
    private float translateX, translateY;

    /**
     * Amount added to clipRight during a slide, between 0 and minus half a column.
     */
    private float shiftOffset;

    /**
     * circleOffset is the pixel jump caused by the latest axis shift; circleAlpha is the marker's
     * opacity, from 0 to 1.
     */
    private float circleOffset, circleAlpha;

    /**
     * Value of the point at index 6, under the marker, reported when a slide starts.
     */
    private double lastValue;

    private boolean running;

    /**
     * A startTime of zero means the next frame must re-seed; animStartTime marks when the latest
     * slide began.
     */
    private long startTime, animStartTime;

    private Resources resources;

    private DrawFilter drawFilter;

    private Interpolator interpolator;

    private Path fillPath, linePath;

    private Shader fillShader, lineShader;

    private Paint gridPaint, linePaint, fillPaint;

    private Paint dividerPaint, timePaint, unitPaint;

    private Paint circlePaint;

    private Rect clipRect;

    private Rect dividerRect;

    private Bitmap circleBitmap;

    private PointF endPoint;

    /**
     * Reused for every segment in buildPath instead of allocating new points.
     */
    private PointF controlPoint1;

    private PointF controlPoint2;

    private SimpleDateFormat timeFormat;

    private CpuStatusListener cpuListener;
    /**
     * Generator currently extending values; selectCurve replaces it each time one finishes.
     */
    private CurveGenerator curve;

    public RealTimeCurveView(Context context) {
        super(context);
        init(context);
    }

    public RealTimeCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RealTimeCurveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    private void init(Context context) {

        // On API 11 and later, switches to a software layer when the helper reports no hardware
        // acceleration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && !HardwareAccelUtils.isViewHardwareAccelerated(this)) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        this.context = context;
        this.resources = getResources();
        // Adds anti-aliasing and bitmap filtering to every canvas operation in onDraw.
        this.drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.interpolator = new LinearInterpolator();

        this.topMargin = DisplayUtils.dpToPxFloat(context, 30f);
        this.bottomMargin = DisplayUtils.dpToPxFloat(context, 30f);
        this.textSize = DisplayUtils.dpToPxFloat(context, 10f);
        this.strokeWidth = DisplayUtils.dpToPxFloat(context, 4f);
        // Integer division, so an odd stroke width loses half a pixel here.
        this.halfStroke = strokeWidth / 2;
        this.labelPadding = DisplayUtils.dpToPxFloat(context, 5f);
        this.labelOffset = DisplayUtils.dpToPxFloat(context, 5f);
        this.dividerHeight = DisplayUtils.dpToPxFloat(context, 3f);

        initPaints();

        // 时间文本显示格式
        this.timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    }

    private void initPaints() {
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setDither(true);
        this.fillPaint.setFilterBitmap(true);
        this.fillPaint.setStyle(Paint.Style.FILL);

        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.linePaint.setDither(true);
        this.linePaint.setFilterBitmap(true);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);
        this.linePaint.setStrokeJoin(Paint.Join.ROUND);
        this.linePaint.setStrokeWidth(strokeWidth);

        this.timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.timePaint.setTextAlign(Paint.Align.CENTER);
        this.timePaint.setTextSize(textSize);
        this.timePaint.setColor(0x80ffffff);

        this.unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.unitPaint.setTextAlign(Paint.Align.RIGHT);
        this.unitPaint.setTextSize(textSize);
        this.unitPaint.setColor(0x80ffffff);

        this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.gridPaint.setColor(0x26ffffff);
        this.gridPaint.setStyle(Paint.Style.STROKE);
        this.gridPaint.setStrokeWidth(1);

        // The divider ticks copy the grid paint's color and stroke.
        this.dividerPaint = new Paint(gridPaint);

        this.circlePaint = new Paint();

        this.controlPoint1 = new PointF();
        this.controlPoint2 = new PointF();
    }

    /**
     * Both gradients run vertically from topMargin to baseline, so they need baseline from
     * updateLayout.
     */
    private void initShaders() {
        this.fillShader = new LinearGradient(0, topMargin, 0, baseline,
                0x992dcaff, 0x004a76ff, Shader.TileMode.CLAMP);
        this.lineShader = new LinearGradient(0, topMargin, 0, baseline,
                0xff33ffbe, 0xff22caff, Shader.TileMode.CLAMP);
    }

    /**
     * Attaches the gradients to the fill and line paints, recreating the paints if they are
     * missing.
     */
    private void refreshShaders() {
        if (this.fillPaint == null || this.linePaint == null) {
            initPaints();
        }
        this.fillPaint.setShader(fillShader);
        this.linePaint.setShader(lineShader);
    }

    /**
     * Zeroing startTime makes the next onDraw re-run layout, seeding and path building, which
     * refills the cleared values.
     */
    public void start() {
        running = true;
        startTime = 0;
        values.clear();
        postInvalidate();
    }

    public void stop() {
        // Only clears the flag. The next onDraw then returns before drawing and before
        // postInvalidate, so the frame loop ends and the view stays blank.
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.setDrawFilter(drawFilter);
        super.onDraw(canvas);

        if (!running)
            return;

        // First running frame, or the first frame after values ran empty. Both timers start here,
        // so the reveal in drawCurve and the first slide count from this frame.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            animStartTime = System.currentTimeMillis();
            updateLayout();
            fetchValues();
            buildPoints(values);
            buildPath(points);
        }

        // Shaders depend on baseline, so they are built here after updateLayout instead of in
        // init.
        if (fillShader == null || lineShader == null) {
            initShaders();
            refreshShaders();
        }

        // Starts a one-second slide once 1200 ms have passed since the last one began. The start
        // callback resets animStartTime, so the next wait counts from that moment.
        if (System.currentTimeMillis() - animStartTime >= 1200) {
            // 开始数据滑动动画
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
            animator.setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (Float) animation.getAnimatedValue();
                    // Moves the whole curve left by exactly one column; at progress 0.5 with a
                    // columnWidth of 100 the shift is 50 px.
                    translateX = -columnWidth * progress;
                    // translateY starts at -circleOffset and reaches 0 at the end, easing away the
                    // jump from an axis shift.
                    translateY = -circleOffset * (1f - progress);

                    float r = columnWidth;
                    // Clip dip: progress 0.25 gives -0.25 columns, 0.5 gives -0.5, 0.75 gives
                    // -0.25 and 1 gives 0, so the clip edge pulls back by up to half a column and
                    // returns.
                    shiftOffset = (progress >= 0.5 ? progress - 1f : -progress) * r;

                    // The marker fades during the first 40% of the slide: progress 0.2 becomes
                    // 0.5, giving alpha 0.5, and from 0.4 on alpha is 0.
                    progress *= 2.5f;
                    progress = progress > 1f ? 1f : progress;
                    circleAlpha = 1f - progress;
                }
            });

            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // Restarting the 1200 ms interval here keeps onDraw from launching another
                    // slide while this one runs.
                    animStartTime = System.currentTimeMillis();
                    // Skipped while lastValue is not positive, as before any point at index 6
                    // exists.
                    if (cpuListener != null && lastValue > 0) {
                        cpuListener.onCpuLoad(lastValue);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    try {
                        translateX = 0;
                        circleOffset = 0;
                        if (!values.isEmpty()) {
                            // Removing the head moves every value one index, and so one column, to
                            // the left. This matches the translateX that just ended, so the
                            // rebuilt curve lines up.
                            values.removeFirst();
                            // Appends the next generated value, which may shift the axis and set
                            // circleOffset.
                            advanceCurve();
                            buildPoints(values);
                            buildPath(points);
                            // The points were just rebuilt on the shifted axis, and offsetting by
                            // -circleOffset keeps them where they were on screen. The next slide
                            // eases this offset back to zero.
                            translateY = -circleOffset;
                        } else {
                            // With no values left, the next frame re-seeds from
                            // TemperatureHistory.
                            startTime = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animator.start();
        }

        // Background elements are drawn first, then the curve, then the marker on top.
        drawLabels(canvas);
        drawGrid(canvas);
        drawDividers(canvas);
        drawTime(canvas);

        if (points != null && points.size() > 1) {
            drawCurve(canvas);
        }
        drawCircle(canvas);
        // Schedules the next frame, so the view keeps redrawing while running.
        postInvalidate();
    }

    /**
     * 从监测到的温度值列表中解析出折线的点
     *
     * @param values 温度值列表
     */
    private void buildPoints(List values) {
        points.clear();
        // Seven column widths span plotWidth, so eight values run from x = 0 to the right edge,
        // with index 6 at circleX.
        float l = plotWidth / 7.0f;
        for (int i = 0; i < values.size(); i++) {
            double value = (Double) values.get(i);
            PointF pf = new PointF();
            if (i == 0) {
                pf.x = 0f;
            } else {
                pf.x = l * i;
            }
            // Linear mapping: with topMargin 90, plotHeight 200, axisMin 40 and axisRange 5, a
            // value of 42 gives 90 + 200 - 0.4 * 200 = 210.
            pf.y = topMargin + (plotHeight
                    - ((float) (value - axisMin) / axisRange) * plotHeight);
            int bl = baseline - strokeWidth;
            // Keeps low points at least one stroke width above the baseline.
            pf.y = pf.y >= bl ? bl : pf.y;
            // The seventh point lies under the marker, so it supplies both the marker height and
            // the value reported to the listener.
            if (i == 6) {
                endPoint = pf;
                lastValue = value;
            }
            points.add(pf);
        }
    }

    private void buildPath(List points) {

        if (points == null || points.size() == 0) {
            return;
        }

        // Both paths are created together on first use, then reset on every rebuild.
        if (fillPath == null || linePath == null) {
            linePath = new Path();
            fillPath = new Path();
        }
        linePath.reset();
        fillPath.reset();

        int endX = viewWidth;
        // Each segment is a cubic Bezier whose two control points sit at the midpoint x, one at
        // each end's height, which gives flat tangents at every data point. For p1 (0, 100) and p2
        // (100, 150), the controls are (50, 100) and (50, 150).
        for (int i = 0; i < points.size() - 1; i++) {
            float x1 = ((PointF) points.get(i)).x;
            float y1 = ((PointF) points.get(i)).y;
            if (i == 0) {
                fillPath.moveTo(x1, y1);
                linePath.moveTo(x1, y1);
            }
            PointF p1 = (PointF) points.get(i);
            int index = i + 1;
            PointF p2 = (PointF) points.get(index);
            // endX becomes the last point's x, where the fill drops to the baseline.
            if (i == (points.size() - 2)) {
                endX = (int) p2.x;
            }
            float x2 = (p1.x + p2.x) / 2.0f;
            controlPoint1.y = p1.y;
            controlPoint1.x = x2;
            controlPoint2.y = p2.y;
            controlPoint2.x = x2;
            // The fill runs halfStroke lower than the line, so its top meets the stroke's lower
            // edge rather than covering the stroke.
            this.fillPath.cubicTo(controlPoint1.x, controlPoint1.y + halfStroke,
                    controlPoint2.x, controlPoint2.y + halfStroke, p2.x, p2.y + halfStroke);
            this.linePath.cubicTo(controlPoint1.x, controlPoint1.y,
                    controlPoint2.x, controlPoint2.y, p2.x, p2.y);
        }
        // Closes the fill straight down to the baseline at endX, then back along the baseline to x
        // = 0.
        fillPath.lineTo(endX, baseline);
        fillPath.lineTo(0.0f, baseline);
        fillPath.close();
    }

    /**
     * 取出最近的温度数据，生成曲线的初始值
     */
    private void fetchValues() {
        List<Double> recentTemperatures = TemperatureHistory.getInstance().getRecentTemperatures();
        // With no history, values stays empty; the first slide's end then finds values empty and
        // zeroes startTime, which retries seeding.
        if (recentTemperatures == null || recentTemperatures.isEmpty()) {
            return;
        }
        final int size = recentTemperatures.size();
        // raw is -1.5, -0.5 or 0.5. For example, a last value of 40 with raw -1.5 gives a seed of
        // 38.5, and outside the first 45 s that picks a TrendCurve from 38.5 to 40.
        double raw = random.nextInt(3) - 1.5;
        double last = recentTemperatures.get(size - 1);
        double current = raw + last;
        values.add(current);

        // Time since the start time stored in AppPreferences; the 45 s branch also requires it to
        // be positive.
        long runningTime = System.currentTimeMillis() - AppPreferences.getInstance().getStartTime();

        //距开始时间45秒内，使用逐渐降低的曲线
        if (runningTime > 0 && runningTime <= 45000) {
            curve = new SettleCurve(current, last);
        } else if (Math.abs(raw) <= 1) {
            //变化很小时，使用小幅波动的曲线
            curve = new WalkCurve(current, last);
        } else {
            //否则使用上升下降曲线
            curve = new TrendCurve(current, last);
        }
        // Seven steps after the seed give eight values: the first generator supplies five (four
        // offsets plus its target), and the one selectCurve installs supplies two more.
        curve.onStart();
        for (int i = 0; i < 7; i++) {
            curve.step();
        }
        // Axis bounds come from the seeded values only; advanceCurve moves them afterwards.
        computeRange(values);
    }

    public void setCpuStatusChangeListener(CpuStatusListener cpuListener) {
        this.cpuListener = cpuListener;
    }

    private void drawCurve(Canvas canvas) {

        // 在独立图层中绘制曲线与填充
        int state = canvas.saveLayer(0, 0, viewWidth, viewHeight,
                linePaint, Canvas.ALL_SAVE_FLAG);

        // clipRect is created in onSizeChanged; its right edge hides everything past the marker
        // column.
        canvas.clipRect(clipRect);

        canvas.translate(translateX, translateY);

        canvas.drawPath(linePath, linePaint);

        canvas.drawPath(fillPath, fillPaint);

        canvas.restoreToCount(state);

        // 裁剪区域刚好为曲线右端
        long elapsedTime = System.currentTimeMillis() - startTime;
        if (elapsedTime < 1200) {
            clipRight = (int) (circleX * interpolator.getInterpolation(elapsedTime / 1200f));
        } else {
            clipRight = (int) (circleX + shiftOffset);
        }
        clipRect.right = clipRight;
    }

    private void drawDividers(Canvas canvas) {
        // Six one-pixel ticks at column boundaries 1 to 6; their top and bottom come from
        // dividerRect as set in updateLayout.
        for (int i = 1; i < 7; i++) {
            int x = i * columnWidth;
            dividerRect.left = x;
            dividerRect.right = x + 1;
            canvas.drawRect(dividerRect, dividerPaint);
        }
    }

    private void drawGrid(Canvas canvas) {
        // Six lines, from the baseline up to five rows above it, which is the top of the plot up
        // to integer rounding.
        for (int i = 0; i < 6; i++) {
            int y = baseline - i * rowHeight;
            this.gridPaint.setColor(0x26ffffff);
            canvas.drawLine(0, y, viewWidth, y, this.gridPaint);
        }
    }

    private void drawLabels(Canvas canvas) {

        boolean isCelsius = AppPreferences.getInstance().isCelsius();

        // Two passes: axisMin on the baseline and axisMax on row 5. Each label is labelOffset
        // above its line and right-aligned labelPadding from the edge.
        for (int i = 0; i < 2; i++) {
            int value = this.axisMin;
            int index = 0;
            if (i == 1) {
                value = this.axisMax;
                index = 0 + 5;
            }
            int y = this.baseline;
            int h = this.rowHeight;
            if (!isCelsius) {
                // Integer Fahrenheit conversion: 40 gives 360 / 5 + 32 = 104, and 37 gives 333 / 5
                // = 66 (truncated) + 32 = 98.
                value = Math.round((9 * value) / 5 + 32);
            }
            canvas.drawText(String.valueOf(value) + getUnitString(), this.viewWidth
                    - this.labelPadding, y - index * h - this.labelOffset,
                    this.unitPaint);
        }
    }

    private void selectCurve(CurveGenerator curve) {
        // Called from a generator's fifth step right after its target is appended, so the last
        // entry of values becomes the new generator's start.
        curve.onStop();
        double current = TemperatureHistory.getInstance().getLatestTemperature();
        if (values.isEmpty()) {
            startTime = 0;
            return;
        }
        double last = (double) values.getLast();
        long runningTime = System.currentTimeMillis() - AppPreferences.getInstance().getStartTime();
        //距开始时间45秒内，按温度变化幅度选择曲线，否则使用逐渐降低的曲线
        if (runningTime > 0 && runningTime <= 45000) {
            Double diff = Math.abs(current - last);
            if (diff >= 0 && diff < 1) {
                this.curve = new WalkCurve(last, current);
            } else if (diff >= 1 && diff <= 5) {
                this.curve = new TrendCurve(last, current);
            } else {
                int tempUp = 5;
                if (current <= last) {
                    tempUp = -5;
                }
                this.curve = new TrendCurve(last, last + tempUp);
            }
        } else {
            this.curve = new SettleCurve(last, current);
        }
        this.curve.onStart();
    }

    private void computeRange(List values) {

        if (values == null || values.isEmpty()) {
            return;
        }

        for (int i = 0; i < values.size(); i++) {
            // Truncates toward zero, so 40.9 counts as 40.
            int value = ((Double) values.get(i)).intValue();
            if (i == 0) {
                minValue = value;
                maxValue = value;
            } else {
                minValue = minValue < value ? minValue : value;
                maxValue = maxValue > value ? maxValue : value;
            }
        }

        // Adds one degree of padding on each side and widens spans under 5. For example, seeds
        // from 40.3 to 41.8 give min 40 and max 41, so the axis is 39..42 with range 3; shift is
        // 1, so the axis becomes 38..43.
        axisMax = maxValue + 1;
        axisMin = minValue - 1;
        axisRange = axisMax - axisMin;

        if (axisRange < 5) {
            int shift = (5 - axisRange) / 2;
            axisMax += shift;
            axisMin = axisMax - 5;
            axisRange = 5;
        }
    }

    private void advanceCurve() {
        // Appends exactly one value, which may finish the current generator and install another.
        curve.step();
        if (!values.isEmpty()) {
            Double value = (Double) values.getLast();
            // A value at or past a bound shifts both bounds by whole degrees and keeps axisRange.
            // With axisMax 43, axisRange 5 and plotHeight 200, a value of 43.4 gives range 1,
            // circleOffset 40 px and an axis of 39..44. A value exactly on the bound gives range 0
            // and no shift.
            if (value >= axisMax) {
                int range = (int) Math.ceil(value - axisMax);
                circleOffset = range / (float) axisRange * plotHeight;
                axisMax += range;
                axisMin += range;
            } else if (value <= axisMin) {
                int range = (int) Math.ceil(axisMin - value);
                // Negative for a downward shift, so the translateY compensation works in both
                // directions.
                circleOffset = -range / (float) axisRange * plotHeight;
                axisMax -= range;
                axisMin -= range;
            }
        } else {
            startTime = 0l;
        }
    }

    private void drawCircle(Canvas canvas) {
        if (endPoint != null) {
            circlePaint.setAlpha((int) (255 * circleAlpha));
            // getCircleBitmap runs before circleSize is read, so the lazily set size is valid even
            // on the first call. Raising the marker by circleOffset matches the curve's translateY
            // at the start of a slide.
            canvas.drawBitmap(getCircleBitmap(), circleX - circleSize / 2,
                    endPoint.y - circleSize / 2 - circleOffset, circlePaint);
        }
    }

    private void drawTime(Canvas canvas) {
        // Clock time centred under the marker column, bottomMargin / 3 above the bottom edge.
        canvas.drawText(timeFormat.format(System.currentTimeMillis()),
                circleX, viewHeight - bottomMargin / 3, timePaint);
    }

    private Bitmap getCircleBitmap() {
        if (circleBitmap == null) {
            circleBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.line_view_circle);
            // The bitmap width also serves as its height when drawCircle centres it.
            circleSize = circleBitmap.getWidth();
        }
        return circleBitmap;
    }

    private void updateLayout() {

        // Before the first onSizeChanged, falls back to the screen width and a dimension resource.
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = DisplayUtils.getScreenWidthPx(context);
            viewHeight = resources
                    .getDimensionPixelOffset(R.dimen.cpu_path_view_height);
        }

        plotWidth = viewWidth;
        baseline = viewHeight - bottomMargin;
        plotHeight = baseline - topMargin;
        rowHeight = plotHeight / 5;
        // Integer divisions: a viewWidth of 700 gives a columnWidth of 100 and a circleX of 600,
        // the x of the seventh point.
        columnWidth = plotWidth / 7;

        circleX = plotWidth - columnWidth;

        // 基线
        dividerRect = new Rect(0, baseline, 1, baseline + dividerHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        // Rebuilds the clip at the new height and keeps the current clipRight.
        clipRect = new Rect(0, 0, clipRight, viewHeight);
    }

    private String getUnitString() {
        String unit = context.getString(R.string.celsius);
        if (!AppPreferences.getInstance().isCelsius()) {
            unit = context.getString(R.string.fahrenheit);
        }
        return unit;
    }

    /**
     * Receives lastValue each time a slide starts.
     */
    public interface CpuStatusListener {

        /**
         * 设置CPU温度接口
         *
         * @param value 更新值
         */
        void onCpuLoad(double value);
    }

    /**
     * Each subclass copies one randomly chosen row of four offsets into pending and applies them
     * in random order over steps 0 to 3. At step 4 it appends target and calls selectCurve, so one
     * generator yields five values.
     */
    abstract class CurveGenerator {
        final double trendDeltas[][] = {
            {0.18, 0.25, 0.15, 0.3},
            {0.15, 0.2, 0.25, 0.35},
            {0.5, 0.2, 0.15, 0.05}};
        final double flatDeltas[][] = {
                {0.1, -0.07, 0.15, 0.05},
                {0.1, 0.2, 0.15, 0.075}
            };

        /**
         * 终止点的值
         */
        protected final double target;

        /**
         * 缓存点
         */
        final LinkedList pending = new LinkedList();

        /**
         * 当前点的值
         */
        double value;

        /**
         * 目前已经生成的点数
         */
        int step;

        final double shockDeltas[][] = {
                {1.2, -1.5, -0.6, -0.5},
                {1.2, 0.5, -0.5, 0.8},
                {-0.1, -0.4, 0.5, 0.2},
                {-0.7, 0.2, 0.1, 0.3}};

        /**
         * Row counts, used as bounds for the random row choice.
         */
        final int shockCount;
        final int trendCount;
        final int flatCount;

        CurveGenerator(double start, double end) {
            this.trendCount = trendDeltas.length;
            this.flatCount = flatDeltas.length;
            this.shockCount = shockDeltas.length;

            this.target = end;
            this.step = 0;
            // value accumulates the offsets; target is appended as-is at step 4, wherever value
            // ended.
            this.value = start;
            this.pending.clear();
        }

        /**
         * No-op hooks; selectCurve calls onStop on the old generator and onStart on the new one.
         */
        void onStart() {
        }

        void onStop() {
        }

        /**
         * 根据当前的情况生成一个新的温度值
         */
        abstract void step();
    }

    /**
     * 程序运行曲线
     */
    class WalkCurve extends CurveGenerator {
        WalkCurve(double start, double end) {
            super(start, end);

            // Offsets from the chosen row are added directly, in degrees.
            int index = random.nextInt(shockCount);
            for (double offset : shockDeltas[index]) {
                pending.add(offset);
            }
        }

        @Override
        void step() {
            // Each step removes one offset, so the four offsets last exactly through steps 0 to 3.
            if (step < 4) {
                int index = random.nextInt(pending.size());
                Double offset = (Double) pending.remove(index);
                value += offset;
                values.add(value);
            } else {
                values.add(target);
                selectCurve(this);
            }
            step += 1;
        }
    }

    /**
     * 上升下降曲线
     */
    class TrendCurve extends CurveGenerator {
        private final double slope;

        TrendCurve(double start, double end) {
            super(start, end);
            // Offsets are fractions of slope: with a slope of 1.5, an offset of 0.3 adds 0.45.
            this.slope = end - start;
            int trendIndex = random.nextInt(trendCount);
            for (double trendDelta : trendDeltas[trendIndex]) {
                pending.add(trendDelta);
            }
        }

        @Override
        void step() {
            if (step < 4) {
                int index = random.nextInt(pending.size());
                Double offset = (Double) pending.remove(index);
                value += offset * slope;
                values.add(value);
            } else {
                values.add(target);
                selectCurve(this);
            }
            step += 1;
        }
    }

    /**
     * 逐渐降低曲线
     */
    class SettleCurve extends CurveGenerator {

        SettleCurve(double start, double end) {
            super(start, end);
            int index = random.nextInt(flatCount);
            for (double offset : flatDeltas[index]) {
                pending.add(offset);
            }
        }

        @Override
        void step() {
            if (step < 4) {
                int index = random.nextInt(pending.size());
                Double offset = (Double) pending.remove(index);
                // Offsets are subtracted: a value of 40 with an offset of 0.15 becomes 39.85.
                value -= offset;
                values.add(value);
            } else {
                values.add(target);
                selectCurve(this);
            }
            step += 1;
        }
    }
}
