/*
 * Maps animation time t to 1 - e^(-t/amplitude)·cos(frequency·t). The cosine carries the value
 * past 1 and back, and the exponential shrinks each swing toward 1.
 */
package app.util;

import android.view.animation.Interpolator;

/**
 * A damped spring: overshoots, then settles at 1.
 */
public class SpringInterpolator implements Interpolator {
    private final double amplitude;
    private final double frequency;

    public SpringInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // At t = 0 this gives 0, since e^0·cos 0 is 1.
        return (float) (-Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
