/*
 * Converts between dp and px, turns drawables into bitmaps and scales them, encodes bitmaps as PNG
 * bytes, and reads bytes from streams or file ranges. decodeSampledBitmap decodes an image at
 * reduced size and hands it to compressBitmap, which re-encodes it as JPEG under about 100 KB.
 * scaleDrawable goes through drawableToBitmap, and the other methods stand alone.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.WindowManager;

import com.master.booster.BoostApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class BitmapUtils2 {
    /**
     * Cached by dpToPx on its first call with a non-null context and positive dp; zero means not
     * yet read, and nothing resets it.
     */
    private static float density;

    public static int dpToPx(Context context, float dp) {
        if (context != null) {
            if (dp > 0.0f) {
                if (density == 0) {
                    density = context.getResources().getDisplayMetrics().density;
                }
                // Uses the exact float density and rounds half up, e.g. 10 dp at 1.5 gives 15 px.
                // Zero or negative dp gives 0.
                return (int) ((dp * density) + 0.5f);
            }
        }
        return 0;
    }

    public static int pxToDp(Context context, float px) {
        int d = 0;
        if (context != null && px > 0.0f) {
            // Reads density fresh on each call rather than using the cached field, e.g. 45 px at
            // density 1.5 gives 30.5, truncated to 30.
            d = (int) ((px / context.getResources().getDisplayMetrics().density) + 0.5f);
        }
        return d;
    }

    static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // An opacity of -1 is PixelFormat.OPAQUE, so opaque drawables get RGB_565 with no alpha
        // and all others get ARGB_8888.
        Bitmap.Config config = drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, config);
        } catch (Exception e) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Scale drawable to the given display size.
     */
    public static Drawable scaleDrawable(Drawable d, int displayWidth, int displayHeight) {
        if (d == null || displayWidth <= 0 || displayHeight <= 0) {
            return null;
        }
        int originWidth = d.getIntrinsicWidth();
        int originHeight = d.getIntrinsicHeight();
        Bitmap bitmap = drawableToBitmap(d);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, e.g. 100x50 shown at 200x200 gives 2.0 across and 4.0
        // down, so the aspect ratio is not kept.
        float scaleWidth = (float) displayWidth / (float) originWidth;
        float scaleHeight = (float) displayHeight / (float) originHeight;
        matrix.postScale(scaleWidth, scaleHeight);
        return new BitmapDrawable(Bitmap.createBitmap(bitmap, 0, 0, originWidth, originHeight, matrix, true));
    }

    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean isRecycle) {
        byte[] bArr = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // A null bitmap throws here, and the catch returns null.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            if (isRecycle) {
                bitmap.recycle();
            }
            bArr = baos.toByteArray();
        } catch (Exception e) {
        }
        return bArr;
    }

    public static byte[] readStreamBytes(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        byte[] bArr = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads one byte per call until end of stream; the stream is left open for the caller,
            // and a read error returns null rather than partial data.
            while (true) {
                int bytesRead = inputStream.read();
                if (bytesRead == -1) {
                    break;
                }
                baos.write(bytesRead);
            }
            bArr = baos.toByteArray();
        } catch (Exception e) {
        }
        return bArr;
    }

    public static byte[] readFileBytes(String filePath, int offset, int length) {
        byte[] bArr = null;
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        if (!(file.exists() && file.canRead())) {
            return null;
        }
        // -1 asks for the whole file length, which only passes the range check with offset 0: for
        // a 10-byte file, offset 2 and length -1 gives 2 + 10 > 10 and returns null.
        if (length == -1) {
            length = (int) file.length();
        }
        if (offset < 0 || length <= 0 || offset + length > ((int) file.length())) {
            return null;
        }
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(filePath, "r")) {
            bArr = new byte[length];
            randomAccessFile.seek((long) offset);
            randomAccessFile.readFully(bArr);
            return bArr;
        } catch (Exception e) {
        }
        return bArr;
    }

    public static int parseColorSafe(String colorString) {
        if (TextUtils.isEmpty(colorString)) {
            // Null or empty input yields white; other text goes to Color.parseColor, which throws
            // IllegalArgumentException when it can't parse it.
            return Color.parseColor("#ffffff");
        }
        return Color.parseColor(colorString);
    }

    public static Bitmap decodeSampledBitmap(String pathName, int dstWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills only outWidth and outHeight; if the file can't be decoded they are -1,
        // the sample size falls to 1, the second decode returns null and so does the method.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inJustDecodeBounds = false;
        int width = options.outWidth;
        int height = options.outHeight;
        try {
            float be1 = ((float) height) / ((float) width);
            float dst = (float) dstWidth;
            // be2 is the height after scaling the image to dstWidth wide, e.g. 3000x4000 with
            // dstWidth 1000 gives about 1333.
            float be2 = be1 * dst;
            int inSampleSize;
            // Wide images sample by width, e.g. 4000x3000 at 1000 gives 4; tall ones by height,
            // e.g. 3000x4000 gives 4000 / 1333 = 3; square or small images keep 1.
            if (width > height && width > dst) {
                inSampleSize = (int) (options.outWidth / dst);
            } else if (width < height && height > be2) {
                inSampleSize = (int) (options.outHeight / be2);
            } else {
                inSampleSize = 1;
            }
            options.inSampleSize = inSampleSize <= 0 ? 1 : inSampleSize;
            return compressBitmap(BitmapFactory.decodeFile(pathName, options));
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap compressBitmap(Bitmap image) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // lower the JPEG quality until the encoded size is at most 100 KB
        while (baos.toByteArray().length / 1024 > 100) {
            // The first pass re-encodes at quality 100, so the next attempts use 90, 80 and so on;
            // the size is compared in whole KB, so anything below 101 KB passes.
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        // Returns a new bitmap decoded from the JPEG bytes, so alpha is lost; the input image is
        // not recycled.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
    }

    public static boolean isLowDensity() {
        return Resources.getSystem().getDisplayMetrics().densityDpi <= 160;
    }

    public static int getScreenWidth() {
        // Measured on every call, so the value follows the current orientation; DisplayUtils keeps
        // a cached width instead.
        return ((WindowManager) BoostApplication.getInstance().getSystemService("window")).getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight() {
        return ((WindowManager) BoostApplication.getInstance().getSystemService("window")).getDefaultDisplay().getHeight();
    }
}
