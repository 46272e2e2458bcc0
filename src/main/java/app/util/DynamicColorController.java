/*
 * Animates a single color between targets, reports each frame to a ColorListener, and maps a byte
 * size to one of five color bands in three shades. A Handler message loop steps the animation
 * every 20 ms over 1.2 s, interpolating from currentColor to targetColor with ArgbEvaluator.
 * Integer.MIN_VALUE in targetColor and pendingColor means no target or no queued color. A request
 * made mid-animation is queued and starts when the running one ends. The static palette is loaded
 * from resources on the first call to getColorForSize.
 */
package app.util;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fastclean.ram.boost.junk.xgj.R;
import com.master.booster.BoostApplication;

public class DynamicColorController {
    protected static final long FRAME_DELAY_MS = 20;
    public static final int LEVEL_LOW = 1;
    public static final int LEVEL_MEDIUM = 2;
    public static final int LEVEL_HIGH = 3;

    protected static final int DEFAULT_LEVEL = LEVEL_MEDIUM;
    private static final String TAG = "DynamicColorController";
    private static final int ANIMATION_DURATION_MS = 1200;
    private static final int MSG_UPDATE_COLOR = 0;

    /**
     * The palette is shared by all instances. backgroundBlue starting at Integer.MIN_VALUE marks
     * that loadColors has not run yet.
     */
    private static int backgroundRed;
    private static int backgroundOrange;
    private static int backgroundYellow;
    private static int backgroundGreen;
    private static int backgroundBlue = Integer.MIN_VALUE;
    private static int shaderRed;
    private static int shaderOrange;
    private static int shaderYellow;
    private static int shaderGreen;
    private static int shaderBlue;
    private static int innerCircleRed;
    private static int innerCircleOrange;
    private static int innerCircleYellow;
    private static int innerCircleGreen;
    private static int innerCircleBlue;

    /**
     * The color the running animation starts from. It is set to the target when an animation
     * finishes or is cancelled.
     */
    private int currentColor;
    private int targetColor = Integer.MIN_VALUE;
    /**
     * Holds only the latest color requested while an animation runs; each new request overwrites
     * it.
     */
    private int pendingColor = Integer.MIN_VALUE;
    private ColorListener listener;
    private long startTime = 0;
    private ArgbEvaluator evaluator;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the controller. All frames and listener calls run on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            if (message.what == MSG_UPDATE_COLOR) {
                long now = System.currentTimeMillis();
                if (now < startTime + ANIMATION_DURATION_MS) {
                    // calc interpolate color.
                    float fraction = (now - startTime) / (float) ANIMATION_DURATION_MS;
                    int color = (Integer) evaluator.evaluate(fraction, currentColor, targetColor);
                    listener.onColorChanged(color);
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_COLOR, FRAME_DELAY_MS);
                } else {
                    // The final frame reports the exact target rather than an interpolated value.
                    // currentColor then takes that value, so the next animation starts from it.
                    listener.onColorChanged(targetColor);
                    currentColor = targetColor;
                    if (pendingColor != Integer.MIN_VALUE) {
                        // A queued color equal to the color just reached is dropped. A different
                        // one starts a fresh animation, and targetColor must be reset first so
                        // that animateTo does not queue it again.
                        if (pendingColor != targetColor) {
                            targetColor = Integer.MIN_VALUE;
                            animateTo(pendingColor);
                            pendingColor = Integer.MIN_VALUE;
                        } else {
                            pendingColor = Integer.MIN_VALUE;
                            targetColor = Integer.MIN_VALUE;
                        }
                    } else {
                        targetColor = Integer.MIN_VALUE;
                    }
                }
            }
        }

        ;
    };

    public DynamicColorController(int currentColor, ColorListener listener) {
        this.currentColor = currentColor;
        this.listener = listener;
        this.evaluator = new ArgbEvaluator();
    }

    private static void loadColors() {
        Context context = BoostApplication.getContext();
        backgroundRed = context.getResources().getColor(R.color.common_background_red);
        shaderRed = context.getResources().getColor(R.color.shader_red);
        innerCircleRed = context.getResources().getColor(R.color.inner_circle_red);

        backgroundOrange = context.getResources().getColor(R.color.common_background_orange);
        shaderOrange = context.getResources().getColor(R.color.shader_orange);
        innerCircleOrange = context.getResources().getColor(R.color.inner_circle_orange);

        backgroundYellow = context.getResources().getColor(R.color.common_background_yellow);
        shaderYellow = context.getResources().getColor(R.color.shader_yellow);
        innerCircleYellow = context.getResources().getColor(R.color.inner_circle_yellow);

        backgroundGreen = context.getResources().getColor(R.color.common_background_green);
        shaderGreen = context.getResources().getColor(R.color.shader_green);
        innerCircleGreen = context.getResources().getColor(R.color.inner_circle_green);

        backgroundBlue = context.getResources().getColor(R.color.common_background_blue);
        shaderBlue = context.getResources().getColor(R.color.shader_blue);
        innerCircleBlue = context.getResources().getColor(R.color.inner_circle_blue);
    }

    /**
     * Stops the frames and jumps straight to the last requested color: the queued one if there is
     * one, otherwise the running target. That color is reported once to the listener.
     */
    public void cancelAnimation() {
        handler.removeMessages(MSG_UPDATE_COLOR);
        if (pendingColor != Integer.MIN_VALUE) {
            listener.onColorChanged(pendingColor);
            currentColor = pendingColor;
        } else if (targetColor != Integer.MIN_VALUE) {
            listener.onColorChanged(targetColor);
            currentColor = targetColor;
        }

        pendingColor = Integer.MIN_VALUE;
        targetColor = Integer.MIN_VALUE;
    }

    public void animateTo(int newColor) {
        // When idle and the color is already current, nothing happens. While an animation runs,
        // any request is queued instead of interrupting it, even one equal to currentColor.
        if (newColor != currentColor || targetColor != Integer.MIN_VALUE) {
            if (targetColor == Integer.MIN_VALUE) {
                startTime = System.currentTimeMillis();
                targetColor = newColor;
                pendingColor = Integer.MIN_VALUE;
                handler.sendEmptyMessage(MSG_UPDATE_COLOR);
            } else {
                pendingColor = newColor;
            }
        }
    }

    /**
     * Unlike cancelAnimation, this does not call the listener. It only resets the state, so later
     * animations start from newColor.
     */
    public void setColorImmediately(int newColor) {
        handler.removeMessages(MSG_UPDATE_COLOR);
        currentColor = newColor;
        pendingColor = Integer.MIN_VALUE;
        targetColor = Integer.MIN_VALUE;
    }

    public static int getColorForSize(Context context, long size, int level) {
        if (backgroundBlue == Integer.MIN_VALUE)
            loadColors();

        // Bands are in bytes with inclusive lower bounds. For example, 120 MiB is below 150 MiB
        // but reaches 100 MiB, so it gets a yellow shade. LEVEL_LOW picks the background color,
        // LEVEL_MEDIUM the shader color and LEVEL_HIGH the inner circle color; any other level
        // returns 0.
        if (size >= 200 * 1024 * 1024) {
            // red
            switch (level) {
                case LEVEL_LOW:
                    return backgroundRed;
                case LEVEL_MEDIUM:
                    return shaderRed;
                case LEVEL_HIGH:
                    return innerCircleRed;
                default:
                    return 0;
            }
        } else if (size >= 150 * 1024 * 1024) {
            // orange
            switch (level) {
                case LEVEL_LOW:
                    return backgroundOrange;
                case LEVEL_MEDIUM:
                    return shaderOrange;
                case LEVEL_HIGH:
                    return innerCircleOrange;
                default:
                    return 0;
            }
        } else if (size >= 100 * 1024 * 1024) {
            // yellow
            switch (level) {
                case LEVEL_LOW:
                    return backgroundYellow;
                case LEVEL_MEDIUM:
                    return shaderYellow;
                case LEVEL_HIGH:
                    return innerCircleYellow;
                default:
                    return 0;
            }
        } else if (size >= 50 * 1024 * 1024) {
            // green
            switch (level) {
                case LEVEL_LOW:
                    return backgroundGreen;
                case LEVEL_MEDIUM:
                    return shaderGreen;
                case LEVEL_HIGH:
                    return innerCircleGreen;
                default:
                    return 0;
            }
        } else {
            // blue
            switch (level) {
                case LEVEL_LOW:
                    return backgroundBlue;
                case LEVEL_MEDIUM:
                    return shaderBlue;
                case LEVEL_HIGH:
                    return innerCircleBlue;
                default:
                    return 0;
            }
        }
    }

    public static interface ColorListener {
        public void onColorChanged(int color);
    }
}
