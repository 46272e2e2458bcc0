package app.util;

import android.view.animation.Interpolator;

/**
 * Interpolator for simple wave animations
 */
public class WaveInterpolator implements Interpolator {
    private float frequency;

    /**
     * 31.415926 is about 10 * PI, so cos goes through about five full cycles over input 0..1.
     */
    public WaveInterpolator() {
        this.frequency = 31.415926f;
    }

    /**
     * Set the frequency which controls how fast waves move
     */
    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    /**
     * Damped wave: e^(-3x) * sin(frequency * x) + 1, since cos(t - PI/2) = sin(t). It starts and
     * ends near 1, and swings by at most e^(-3x) around it.
     */
    @Override
    public float getInterpolation(float input) {
        double coeff = Math.pow(Math.E, -CONSTANT * input);
        return (float) (coeff * Math.cos(1 * frequency * input - Math.PI / 2) + 1);
    }

    private final static float CONSTANT = 3.0f;

}
