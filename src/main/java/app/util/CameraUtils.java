/*
 * Finds back and front camera ids and builds a megapixel label through the older
 * android.hardware.Camera API. Both finders scan every camera in index order and return the first
 * one with the requested facing, or FACING_NONE if none has it. getMegapixelText opens the camera
 * to read its supported picture sizes and uses maxValue on their heights and widths.
 */
package app.util;

import android.hardware.Camera;

import java.util.List;

public class CameraUtils {

    public static final int FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Returned by both finders when no camera has the requested facing.
     */
    public static final int FACING_NONE = 2;        // for internal only ~

    public static int findBackCameraId() {
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return FACING_NONE;
    }

    public static int findFrontCameraId() {
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return FACING_NONE;
    }

    /**
     * Only ids 0 and 1 are accepted; any other id gives the string "null". The width and the
     * height come from separate maxima, so they can belong to different sizes. Integer division
     * truncates the pixel count: 4000 by 3000 gives "12 MP" and 2592 by 1944 gives "5 MP".
     */
    public static String getMegapixelText(int id) {
        if (id >= 2 || id < 0) {
            return "null";
        }
        Camera mCamera = Camera.open(id);
        Camera.Parameters params = mCamera.getParameters();
        params.set("camera-id", 1);
        List<Camera.Size> supportedSizes = params.getSupportedPictureSizes();
        if (supportedSizes != null) {
            int[] heightArrays = new int[supportedSizes.size()];
            int[] widthArrays = new int[supportedSizes.size()];
            for (int i = 0; i < supportedSizes.size(); i++) {
                Camera.Size size = supportedSizes.get(i);
                int height = size.height;
                int width = size.width;
                heightArrays[i] = height;
                widthArrays[i] = width;
            }
            int maxHeight = maxValue(heightArrays);
            int maxWdith = maxValue(widthArrays);
            long totalPixel = maxHeight * maxWdith;
            mCamera.release();

            return String.valueOf(totalPixel/1000000) + " MP";
        } else {
            return "null";
        }
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an empty array.
     */
    public static int maxValue(int[] values) {
        int max = values[0];
        for (int i = 0; i < values.length; i++) {
            if (max < values[i]) {
                max = values[i];
            }
        }

        return max;
    }
}
