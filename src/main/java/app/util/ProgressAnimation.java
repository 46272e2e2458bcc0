package app.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flips the view half a turn about its vertical axis through (centerX, centerY), telling the
 * listener how far it has got on every frame.
 */
public class ProgressAnimation extends Animation {
    private final float centerX;
    private final float centerY;
    private final boolean reverse;
    private final Camera camera = new Camera();
    private ProgressListener listener;

    public ProgressAnimation(float centerX, float centerY, boolean reverse) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.reverse = reverse;
        setDuration(600);
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // reverse runs from 180 down to 0 degrees instead of 0 up to 180.
        float degrees = 180 * (reverse ? 1 - interpolatedTime : interpolatedTime);
        // Past the quarter turn the back is showing: turn it on so it doesn't read mirrored.
        if (degrees > 90) {
            // e.g. 135 becomes -45.
            degrees -= 180;
        }
        Matrix matrix = t.getMatrix();
        // save and restore keep rotations from piling up on the shared Camera across frames.
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the pivot to the origin and back makes the turn go about (centerX, centerY)
        // instead of the top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        if (listener != null) {
            listener.onProgress(interpolatedTime);
        }
    }

    public interface ProgressListener {
        void onProgress(float factor);
    }
}
