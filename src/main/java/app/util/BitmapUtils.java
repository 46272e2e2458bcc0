/*
 * Helpers that create, resize, blur, decorate, rotate and encode Android bitmaps. Resizing goes
 * through fitBitmap, which scaleBitmap and resizeBitmap call with MODE_NONE; it borrows one shared
 * Matrix that it takes and returns under the class lock. fitToSize reaches convertBitmap through
 * fitToSizeDefault once the source is as big as the limit on either side. Each encoding method
 * without a quality argument passes DEFAULT_QUALITY to its WithQuality variant. Whether an input
 * bitmap is recycled differs by method: fitBitmap recycles only mutable inputs, while
 * rotateBitmap, fitToSize and convertBitmap recycle whenever asked.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    /**
     * Read once when the class loads; every log call in this class sits behind it.
     */
    private static final boolean DEBUG = RuntimeFlags.enabled;

    /**
     * Modes for fitBitmap. NONE stretches to exactly w by h. FIT_WIDTH keeps the target width and
     * derives the height from the source aspect ratio, and FIT_HEIGHT does the reverse. FIT_INSIDE
     * picks whichever side keeps both sides within the target. FILL_BOTH picks whichever side
     * covers the target, so one side may overflow it.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_FIT_INSIDE = 1;        // may not fill the whole
    public static final int MODE_FIT_WIDTH = 2;
    public static final int MODE_FIT_HEIGHT = 3;
    public static final int MODE_FILL_BOTH = 4;

    /**
     * Default compression quality for toBytes, saveToFile and writeToStream.
     */
    private static final int DEFAULT_QUALITY = 90;

    /**
     * Returns null when the view has no width or height yet, or when allocation runs out of
     * memory. The scale must be non-null because it is unboxed. For example, a 1080 by 1920 view
     * at scale 0.5 gives a 540 by 960 bitmap.
     */
    public static Bitmap captureView(final View view, final Float scale) {
        Bitmap bitmap = null;

        if (view.getWidth() > 0 && view.getHeight() > 0) {
            try {
                final int w = (int)(view.getWidth() * scale);
                final int h = (int)(view.getHeight() * scale);
                if (DEBUG) {
                    Log.i(TAG, "w=" + w + ", h=" + h + ", s=" + scale);
                }
                bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The scale comes before the translate, so the scroll offset is scaled along
                // with the content.
                canvas.scale(scale, scale);
                canvas.translate(-view.getScrollX(), -view.getScrollY());
                view.cancelLongPress();
                view.requestFocus();
                view.draw(canvas);
            } catch (OutOfMemoryError e) {
                if (DEBUG) {
                    Log.e(TAG, "OOM~~", e);
                }
            }
        }

        return bitmap;
    }

    /**
     * The int casts truncate. For example, a 400 by 300 bitmap at ratio 0.5 becomes 200 by 150,
     * and at ratio 1 the input object itself comes back through fitBitmap's same-size shortcut.
     */
    public static Bitmap scaleBitmap(final Bitmap bitmap, final boolean recycleOld, final float ratio) {
        final int width = (int)(bitmap.getWidth() * ratio);
        final int height = (int)(bitmap.getHeight() * ratio);
        return fitBitmap(bitmap, recycleOld, width, height, MODE_NONE);
    }

    /**
     * Stretches to exactly width by height, ignoring the aspect ratio.
     */
    public static Bitmap resizeBitmap(final Bitmap bitmap, final boolean recycleOld, final int width, final int height) {
        return fitBitmap(bitmap, recycleOld, width, height, MODE_NONE);
    }

    /**
     * One reusable Matrix. A caller takes it and leaves the slot null, so two concurrent calls
     * never share it; a second concurrent caller allocates its own.
     */
    private static volatile Matrix matrixCache;

    /**
     * Zoom Bitmap to required size. Size could be absolute (mode == MODE_NONE) or relative (one side keeps).
     * @param oldBitmap The old bitmap
     * @param recycleOld Weather recycle the old one, if a new bitmap is generated
     * @param w Required width
     * @param h Required height
     * @param mode Mode mentioned above
     * @return the Scaled result
     */
    public static Bitmap fitBitmap(final Bitmap oldBitmap, final boolean recycleOld, final int w, final int h, int mode) {

        final int bw = oldBitmap.getWidth();
        final int bh = oldBitmap.getHeight();

        // The input comes back as is and is not recycled even when recycleOld is true, so callers
        // cannot assume they got a new bitmap.
        if (w == bw && h == bh) {
            // The original bitmap is just the size client want
            if (DEBUG) {
                Log.i(TAG, "Bitmap: " + oldBitmap + " is already required size: w=" + w + ", h=" + h);
            }
            return oldBitmap;
        }

        final float bm = (float)bw / bh;
        final float tm = (float)w / h;
        float tw = w;
        float th = h;
        int f;  // final mode
        // When the two aspect ratios match within isNearZero's tolerance, every mode gives the
        // same result, so a plain stretch is used.
        if (isNearZero(bm - tm)) {
            f = MODE_NONE;
        } else {
            f = mode;
        }

        // For example, a 400 by 200 source (bm 2.0) into a 100 by 100 target (tm 1.0) resolves to
        // FIT_HEIGHT: th stays 100 and tw becomes 200, so the result covers the target and
        // overflows its width.
        if (MODE_FILL_BOTH == f) {
            if (bm > tm) {
                // wider than the target, fill the height
                f = MODE_FIT_HEIGHT;
            } else {
                // taller than the target, fill the width
                f = MODE_FIT_WIDTH;
            }
        }
        // Mode values that match no case keep tw = w and th = h, the same as MODE_NONE. With the
        // 400 by 200 source and the 100 by 100 target, FIT_INSIDE sets th = 100 / 2 = 50 and gives
        // 100 by 50.
        switch (f) {
            case MODE_FIT_WIDTH:
                th = tw / bm;
                break;
            case MODE_FIT_HEIGHT:
                tw = th * bm;
                break;
            case MODE_FIT_INSIDE:
                if (bm > tm) {
                    // too fat, fit width
                    th = tw / bm;
                } else {
                    // too thin, fit height
                    tw = th * bm;
                }
                break;
            // Not reachable, because FILL_BOTH was rewritten above into FIT_WIDTH or FIT_HEIGHT.
            case MODE_FILL_BOTH:
                throw new RuntimeException("fill both should be resolved to fill width / height");
            case MODE_NONE:
                tw = w;
                th = h;
                break;
        }

        // Scale factors are relative to the source, e.g. 200 / 400 = 0.5 and 100 / 200 = 0.5 in
        // the FILL_BOTH example.
        final float sw = tw / bw;
        final float sh = th / bh;

        if (DEBUG) {
            Log.i(TAG, "of=" + mode
                    + "\tf=" + f
                    + ",\tw=" + w
                    + ",\th=" + h
                    + ",\tbw=" + bw
                    + ",\tbh=" + bh
                    + ",\ttw=" + tw
                    + ",\tth=" + th
                    + ",\tsw=" + sw
                    + ",\tsh=" + sh
                    + ",\tkr=" + isNearZero(sh / sw - 1f));
        }

        Matrix matrix;
        synchronized (app.util.BitmapUtils.class) {
            matrix = matrixCache;
            matrixCache = null;
        }
        if (null == matrix) {
            matrix = new Matrix();
        }

        matrix.setScale(sw, sh);

        // The true argument turns on bitmap filtering, which smooths the scaled pixels.
        Bitmap newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, bw, bh, matrix, true);
        // The matrix goes back only into an empty slot, so a matrix allocated by a concurrent
        // caller is dropped rather than overwriting the cached one.
        synchronized (app.util.BitmapUtils.class) {
            if (null == matrixCache) {
                matrixCache = matrix;
            }
        }
        // Immutable inputs are never recycled here, even when recycleOld is true.
        if (recycleOld && oldBitmap.isMutable()) {
            oldBitmap.recycle();
        }

        if (DEBUG) {
            Log.i(TAG, "zoom: inWidth=" + bw + ", inHeight=" + bh
                    + ", outWidth=" + newBitmap.getWidth() + ", outHeight=" + newBitmap.getHeight());
        }

        return newBitmap;
    }

    /**
     * A drawable without an intrinsic size reports -1, and createBitmap rejects a non-positive
     * size with an exception.
     */
    public static Bitmap drawableToBitmap(final Drawable drawable) {
        final int width = drawable.getIntrinsicWidth();
        final int height = drawable.getIntrinsicHeight();

        return drawableToBitmapSized(drawable, width, height);
    }

    public static Bitmap drawableToBitmapSized(final Drawable drawable, final int width, final int height) {
        final Config bmpConfig;
        // Opaque drawables get RGB_565, which uses 2 bytes per pixel instead of 4 and has no
        // alpha. Any other opacity value gets ARGB_8888.
        if (drawable.getOpacity() != PixelFormat.OPAQUE) {
            bmpConfig = Config.ARGB_8888;
        } else {
            bmpConfig = Config.RGB_565;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, bmpConfig);
        Canvas canvas = new Canvas(bitmap);
        // This overwrites the drawable's own bounds, so any other holder of the same drawable sees
        // the new bounds.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Blurs the bitmap in place with a stack blur of the given radius.
     */
    public static void stackBlur(final Bitmap bitmap, final int radius) {
        // Returns silently for a radius below 1, a null bitmap or an empty bitmap. setPixels at
        // the end needs a mutable bitmap.
        if (radius < 1 || null == bitmap || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return;
        }

        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        // ARGB pixels in row-major order. The alpha byte is kept unchanged when the result is
        // written back in the second pass.
        final int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        final int wm = w - 1;
        final int hm = h - 1;
        final int wh = w * h;
        // Window size: radius 2 covers 5 pixels.
        final int div = radius + radius + 1;

        // Channels blurred horizontally by the first pass, which the vertical second pass then
        // reads.
        final int r[] = new int[wh];
        final int g[] = new int[wh];
        final int b[] = new int[wh];
        // Indexes of the pixel entering the window. The first pass fills column indexes while y ==
        // 0; the second pass overwrites them with row offsets while x == 0, before it reads them.
        final int vmin[] = new int[Math.max(w, h)];

        // Total of the triangular weights, (radius + 1) squared. For radius 2 the weights are 1,
        // 2, 3, 2, 1, which sum to 9.
        int divSum = (div + 1) >> 1;
        divSum *= divSum;
        // Division table: a weighted sum is at most 255 * divSum, and dv[sum] gives the average,
        // e.g. dv[9 * 100] = 100 when radius is 2.
        final int dv[] = new int[256 * divSum];
        for (int i = 0; i < 256 * divSum; i++) {
            dv[i] = (i / divSum);
        }

        // Circular buffer holding the RGB values of the div pixels currently in the window.
        final int stack[][] = new int[div][3];
        final int radiusPlusOne = radius + 1;

        // Sum is the weighted window total. InSum holds the pixels after the centre, and OutSum
        // holds the centre and the pixels before it. Moving one step subtracts OutSum, adds the
        // new pixel to InSum, adds InSum to Sum, then moves the new centre from InSum to OutSum,
        // which slides the triangle by one pixel.
        int rSum, gSum, bSum, rInSum, gInSum, bInSum, rOutSum, gOutSum, bOutSum;

        int yw = 0;
        int yp;
        int yi = 0;

        for (int y = 0; y < h; y++) {
            rInSum = 0;
            gInSum = 0;
            bInSum = 0;
            rOutSum = 0;
            gOutSum = 0;
            bOutSum = 0;
            rSum = 0;
            gSum = 0;
            bSum = 0;
            // Fills the first window of the row. Positions left of the image repeat pixel 0, and
            // min(wm) keeps narrow rows in range. The weight is radius + 1 - |i|, so with radius
            // 2, i = -2 weighs 1 and i = 0 weighs 3.
            for (int i = -radius; i <= radius; i++) {
                int p = pix[yi + Math.min(wm, Math.max(i, 0))];

                final int[] sir = stack[i + radius];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);

                int rbs = radiusPlusOne - Math.abs(i);
                rSum += sir[0] * rbs;
                gSum += sir[1] * rbs;
                bSum += sir[2] * rbs;

                // The centre (i = 0) counts on the outgoing side.
                if (i > 0) {
                    rInSum += sir[0];
                    gInSum += sir[1];
                    bInSum += sir[2];
                } else {
                    rOutSum += sir[0];
                    gOutSum += sir[1];
                    bOutSum += sir[2];
                }
            }


            // stackPointer marks the slot that holds the centre pixel.
            int stackPointer = radius;

            for(int x = 0; x < w; x++){
                // The average is written before the window advances, so x = 0 gets the prefilled
                // window.
                r[yi] = dv[rSum];
                g[yi] = dv[gSum];
                b[yi] = dv[bSum];

                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;

                //noinspection PointlessArithmeticExpression
                yp  = (stackPointer-radius+div) % div;
                final int[] stack_i = stack[yp];

                rOutSum -= stack_i[0];
                gOutSum -= stack_i[1];
                bOutSum -= stack_i[2];

                if (y == 0) {
                    // The incoming column x + radius + 1 is capped at wm, so the right edge
                    // repeats the last pixel.
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                final int p = pix[yw + vmin[x]];

                stack_i[0] = (p & 0xff0000) >> 16;
                stack_i[1] = (p & 0x00ff00) >> 8;
                stack_i[2] = (p & 0x0000ff);

                rInSum += stack_i[0];
                gInSum += stack_i[1];
                bInSum += stack_i[2];

                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;

                stackPointer++;

                stackPointer %= div;

                // The new centre slot: its pixel moves from the incoming half to the outgoing
                // half.
                yp = stackPointer % div;
                final int[] stack_j = stack[yp];

                rOutSum += stack_j[0];
                gOutSum += stack_j[1];
                bOutSum += stack_j[2];

                rInSum -= stack_j[0];
                gInSum -= stack_j[1];
                bInSum -= stack_j[2];
                yi++;
            }
            // yi has already advanced by w inside the loop, so yw and yi both point at the next
            // row.
            yw += w;
        }

        for(int x = 0; x < w; x++){
            int rI = -radius;
            // Starts radius rows above the top; Math.max(0, yi) below repeats row 0 for those
            // positions.
            yi = rI * w;
            rInSum = 0;
            gInSum = 0;
            bInSum = 0;
            rOutSum = 0;
            gOutSum = 0;
            bOutSum = 0;
            rSum = 0;
            gSum = 0;
            bSum = 0;
            for(int i = rI; i <= radius; i++){
                final int yIndex = Math.max(0, yi) + x;
                final int[] stack_k = stack[i + radius];

                stack_k[0] = r[yIndex];
                stack_k[1] = g[yIndex];
                stack_k[2] = b[yIndex];

                int rbs = radiusPlusOne - Math.abs(i);

                rSum += r[yIndex] * rbs;
                gSum += g[yIndex] * rbs;
                bSum += b[yIndex] * rbs;

                if (i > 0) {
                    rInSum += stack_k[0];
                    gInSum += stack_k[1];
                    bInSum += stack_k[2];
                } else {
                    rOutSum += stack_k[0];
                    gOutSum += stack_k[1];
                    bOutSum += stack_k[2];
                }

                // yi stops advancing at row hm, so images shorter than the window repeat their
                // last row.
                if (i < hm) {
                    yi += w;
                }
            }
            yp = x;

            int stackPointer = radius;
            for (int y = 0; y < h; y++) {
                // Keeps the original alpha and replaces RGB. Pass 1 no longer needs pix, so the
                // result can overwrite it in place.
                pix[yp] = 0xff000000 & pix[yp] |
                        (dv[rSum] << 16) |
                        (dv[gSum] << 8) |
                        dv[bSum];

                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;

                //noinspection PointlessArithmeticExpression
                int p = (stackPointer-radius+div) % div;
                final int[] stack_i = stack[p];

                rOutSum -= stack_i[0];
                gOutSum -= stack_i[1];
                bOutSum -= stack_i[2];

                if (x == 0) {
                    // Stores a row offset here, unlike the column index stored in the first pass;
                    // the offset is capped at the last row.
                    vmin[y] = Math.min(y + radiusPlusOne, hm) * w;
                }
                p = vmin[y] + x;
                stack_i[0] = r[p];
                stack_i[1] = g[p];
                stack_i[2] = b[p];

                rInSum += stack_i[0];
                gInSum += stack_i[1];
                bInSum += stack_i[2];

                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;

                stackPointer++;
                stackPointer %= div;
                final int[] stack_j = stack[stackPointer];

                rOutSum += stack_j[0];
                gOutSum += stack_j[1];
                bOutSum += stack_j[2];

                rInSum -= stack_j[0];
                gInSum -= stack_j[1];
                bInSum -= stack_j[2];

                yp += w;
            }
        }
        // Throws for an immutable bitmap.
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
    }

    /**
     * Returns a new ARGB_8888 bitmap and leaves the input untouched. An opaque rounded rectangle
     * is drawn first; SRC_IN then keeps the source pixels only where that shape has alpha, so the
     * corners end up transparent. Only the paint colour's alpha matters to the result.
     */
    public static Bitmap roundCorners(Bitmap bitmap, float roundPixel) {
        Bitmap roundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPixel, roundPixel, paint);

        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return roundBitmap;
    }

    /**
     * Add reflection to a bitmap with default height: 40% of the original bitmap height
     */
    public static Bitmap addDefaultReflection(Bitmap originalImage) {
        // 0.4 of a 100 pixel tall image gives a 40 pixel reflection.
        return addReflection(originalImage, 0.4f);
    }

    /**
     * Add reflection to a bitmap
     * @param originalImage From where to generate the reflection
     * @param reflectPercent max 1.0, which means reflection take up the same height as the original image
     * @return A new bitmap with reflection, could be null if the percentage is not valid
     */
    public static Bitmap addReflection(Bitmap originalImage, final float reflectPercent) {
        final int gap = 4;
        // Add a gap between origin image and reflection
        return addReflectionWithGap(originalImage, reflectPercent, gap);
    }

    public static Bitmap addReflectionWithGap(Bitmap originalImage, final float reflectPercent, final int gap) {
        // Returns null outside the range (0, 1]. For example, a 200 by 100 image at 0.4 gives
        // reflectionHeight 40 and a 200 by 140 output.
        if (reflectPercent <= 0 || reflectPercent > 1.f) {
            return null;
        }
        final int width = originalImage.getWidth();
        final int height = originalImage.getHeight();

        final int reflectionHeight = (int)(height * reflectPercent);

        // The matrix will draw the reflection.
        Matrix matrix = new Matrix();
        // Flip vertically
        matrix.preScale(1, -1);

        // Create a Bitmap with the flip matrix applied to it.
        // We only want the bottom part of the image.
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height - reflectionHeight, width, reflectionHeight, matrix, false);

        // Create a new bitmap with same width but taller to fit reflection
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + reflectionHeight), Config.ARGB_8888);

        // Create a new Canvas with that bitmap
        Canvas canvas = new Canvas(bitmapWithReflection);
        // Draw in the original image
        canvas.drawBitmap(originalImage, 0, 0, null);
        // A default Paint is opaque black, so the gap strip is filled black.
        Paint defaultPaint = new Paint();
        canvas.drawRect(0, height, width, height + gap, defaultPaint);

        // Draw in the reflection
        canvas.drawBitmap(reflectionImage, 0, height + gap, null);

        // Create a shader that is a linear gradient that covers the reflection
        Paint paint = new Paint();
        // The gradient runs from alpha 0x70 down to 0. With DST_IN, the pixels already drawn keep
        // only that fraction of their alpha, so the gap and the reflection fade out toward the
        // bottom.
        LinearGradient shader = new LinearGradient(0, originalImage.getHeight(),
                0, bitmapWithReflection.getHeight() + gap, 0x70ffffff,  0x00ffffff, TileMode.CLAMP);
        // Set the paint to use this shader (linear gradient)
        paint.setShader(shader);
        // Set the Transfer mode to be porter duff and destination in
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Draw a rectangle using the paint with our linear gradient
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + gap, paint);

        if (DEBUG) {
            Log.i(TAG, "reflection: inWidth=" + width + ", inHeight=" + height
                 + ", outWidth=" + bitmapWithReflection.getWidth() + ", outHeight=" + bitmapWithReflection.getHeight());
        }

        return bitmapWithReflection;
    }

    /**
     * Degree 0 returns src itself without recycling it. Any other angle, 360 included, makes a new
     * bitmap whose size is the rotated bounds, so 90 and 270 swap width and height. src is
     * recycled whenever recycleSrc is true, whether or not it is mutable.
     */
    public static Bitmap rotateBitmap(final Bitmap src, final int degree, final boolean recycleSrc) {
        if (degree == 0) {
            return src;
        }

        final int w = src.getWidth();
        final int h = src.getHeight();

        final Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        final Bitmap dst = Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
        if (recycleSrc) {
            src.recycle();
        }
        return dst;
    }

    public static byte[] toBytes(final Bitmap bitmap, final CompressFormat compressFormat) {
        return toBytesWithQuality(bitmap, compressFormat, DEFAULT_QUALITY);
    }

    /**
     * Returns null for a null or recycled bitmap. The 64K buffer grows as needed. Lossless PNG
     * ignores the quality value.
     */
    public static byte[] toBytesWithQuality(final Bitmap bitmap, final CompressFormat compressFormat, final int quality) {
        if (null == bitmap || bitmap.isRecycled()) {
            if (DEBUG) {
                Log.e(TAG, "bad bitmap: " + bitmap, new Exception());
            }
            return null;
        }

        final int initalSize = 64 * 1024;   /* default initial size: 64K */
        ByteArrayOutputStream bos = new ByteArrayOutputStream(initalSize);
        bitmap.compress(compressFormat, quality, bos);
        return bos.toByteArray();
    }

    public static void saveToFile(final Bitmap bitmap, final File file, final CompressFormat compressFormat) {
        saveToFileWithQuality(bitmap, file, compressFormat, DEFAULT_QUALITY);
    }

    public static void saveToFileWithQuality(final Bitmap bitmap, final File file, final CompressFormat compressFormat, final int quality) {
        if (null == bitmap || bitmap.isRecycled()) {
            if (DEBUG) {
                Log.e(TAG, "bad bitmap: " + bitmap, new Exception());
            }
            return;
        }

        // try-with-resources closes the file even if compress throws. Any exception, including a
        // missing directory, is swallowed, so callers cannot tell whether the write failed.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(compressFormat, quality, out);
        } catch (final Exception e) {
            if (DEBUG) {
                Log.e(TAG, "could not write file", e);
            }
        }
    }

    public static void writeToStream(final Bitmap bitmap, final OutputStream outputStream, CompressFormat compressFormat) {
        writeToStreamWithQuality(bitmap, outputStream, compressFormat, DEFAULT_QUALITY);
    }

    /**
     * The stream is neither flushed nor closed here; it stays with the caller.
     */
    public static void writeToStreamWithQuality(final Bitmap bitmap, final OutputStream outputStream, final CompressFormat compressFormat, final int quality) {
        if (null == bitmap || bitmap.isRecycled()) {
            if (DEBUG) {
                Log.e(TAG, "bad bitmap: " + bitmap, new Exception());
            }
            return;
        }

        try {
            bitmap.compress(compressFormat, quality, outputStream);
        } catch (final Exception e) {
            if (DEBUG) {
                Log.i(TAG, "could not write to stream" + e);
            }
        }
    }

    /**
     * A non-positive width or height returns the input. If the source reaches the limit on either
     * side, it is stretched to exactly width by height. Otherwise it is smaller on both sides and
     * is centred unscaled on a transparent canvas: for example, 50 by 40 in 100 by 100 is drawn at
     * (25, 30).
     */
    public static Bitmap fitToSize(final Bitmap bitmap, final int width, final int height, final boolean recycleOld) {
        if (width <= 0 || height <= 0) {
            // nothing to do
            return bitmap;
        }

        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();

        if (w >= width || h >= height) {
            /* image size is beyond limited */
            return fitToSizeDefault(bitmap, width, height, recycleOld);
        }

        Bitmap fitBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(fitBitmap);

        float sx = (float)width / w;
        float sy = (float)height / h;
        if (sx > 1.0 || sy > 1.0) {
            /* center the image for too small image */
            canvas.drawBitmap(bitmap, (int)((width - w) / 2), (int)((height - h) / 2), null);
        } else {
            Matrix matrix = new Matrix();
            matrix.setScale(sx, sy);

            canvas.drawBitmap(bitmap, matrix, null);
        }

        // Recycles even an immutable input when asked.
        if (recycleOld) {
            bitmap.recycle();
        }
        return fitBitmap;
    }

    public static Bitmap fitToSizeDefault(final Bitmap bitmap, final int width, final int height, final boolean recycleOld) {
        return convertBitmap(bitmap, width, height, Bitmap.Config.ARGB_8888, recycleOld);
    }

    /**
     * Stretches the whole source into width by height, ignoring the aspect ratio. A null bitmap
     * gives null.
     */
    public static Bitmap convertBitmap(final Bitmap bitmap, final int width, final int height, final Bitmap.Config config, final boolean recycleOld) {
        if (bitmap == null) {
            return null;
        }
        Bitmap dst = Bitmap.createBitmap(width, height, config);
        if (dst == null) {
            return null;
        }
        // Copying the density keeps the new bitmap drawn at the same scale as the source.
        dst.setDensity(bitmap.getDensity());

        Canvas canvas = new Canvas(dst);
        // Adds anti-aliasing and bitmap filtering to every draw on this canvas, which smooths the
        // stretched result.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        final Rect fromRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final Rect toRect = new Rect(0, 0, width, height);
        canvas.drawBitmap(bitmap, fromRect, toRect, null);

        if (recycleOld) {
            bitmap.recycle();
        }

        return dst;
    }

    /**
     * Ignores the colour's own alpha. Each channel is scaled by 1 - 31/255 (about 0.878) and
     * rounded, the same as laying black at alpha 0x1f over the colour; for example, red 200
     * becomes 176. The result is fully opaque.
     */
    public static int toOpaque(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        float alpha = Color.alpha(0x1f000000) / 255.f;
        float scaledRed = red * (1 - alpha);
        float scaledGreen = green * (1 - alpha);
        float scaledBlue = blue * (1 - alpha);

        return Color.argb(0xff, (int)(scaledRed + 0.5), (int)(scaledGreen + 0.5), (int)(scaledBlue + 0.5));
    }

    /**
     * Open interval of plus or minus 0.0001; fitBitmap uses it to compare aspect ratios.
     */
    static boolean isNearZero(float val) {
        return val > -0.0001 && val < 0.0001;
    }

}
