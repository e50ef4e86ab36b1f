/*
 * Decodes image files at reduced size and reshapes bitmaps for display. decodeSampledBitmap reads
 * only the image bounds first, chooses a sample size that either fits a width and height or caps
 * the total pixel count, and then decodes. loadBitmap wraps that for a file in a directory and
 * sets the file's modified time. roundCorners and scaleBitmap return a new bitmap and recycle
 * their input, so callers must not reuse the bitmap they pass in; an out-of-memory error becomes a
 * null return.
 */
package com.talsavia.book.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.talsavia.common.log.Logger;

import java.io.File;

public class BitmapUtil {
    /**
     * Takes the larger of the two per-side ceilings, so the result fits inside both bounds. For
     * example, 3000x1000 into 800x600 gives max(ceil 3.75, ceil 1.67) = 4.
     */
    private static int computeRatio(BitmapFactory.Options options, int width, int height) {
        return (int) Math.max(Math.ceil((double) options.outWidth / width), Math.ceil((double) options.outHeight / height));
    }

    public static Bitmap roundCorners(Bitmap bitmap, float radius) {
        try {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);
            paint.setAntiAlias(true);
            // Starts fully transparent, so the corners outside the rounded rect stay clear.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xFF424242);
            // Clears no flags and sets ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG, turning on
            // anti-aliasing and bitmap filtering for the rounded edge.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawRoundRect(rectF, radius, radius, paint);
            // SRC_IN keeps source pixels only where the rounded rect was drawn, which clips the
            // bitmap to that shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            bitmap.recycle();
            return output;
        } catch (OutOfMemoryError e) {
            // If memory runs out before the copy finishes, the input is not recycled.
            return null;
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return bitmap;
        }
        try {
            // The x and y factors are independent, so the result stretches to exactly width by
            // height and ignores aspect ratio. For example, 200x100 to 100x100 gives factors of
            // 0.5 and 1.0.
            float scaleX = (float) width / bitmap.getWidth();
            float scaleY = (float) height / bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new Canvas(scaled).drawBitmap(bitmap, matrix, null);
            if (bitmap != scaled) {
                bitmap.recycle();
            }
            return scaled;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeSampledBitmap(String path, int width, int height, boolean fitBounds) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // After the bounds-only pass, outWidth and outHeight stay at -1 when the file cannot
            // be decoded.
            if (options.mCancel || options.outWidth == -1) {
                return null;
            }
            if (options.outHeight == -1) {
                return null;
            }
            if (fitBounds) {
                options.inSampleSize = computeRatio(options, width, height);
            } else {
                // Without fitBounds, total pixels are capped at width*height and there is no side
                // limit.
                options.inSampleSize = computeSampleSize(options, -1, width * height);
            }
            options.inJustDecodeBounds = false;
            // The test uses the source width before sampling. Images wider than 400 pixels decode
            // as RGB_565, which uses half the memory of ARGB_8888 and has no alpha.
            if (options.outWidth > 400) {
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            Logger.logError(e);
        } catch (OutOfMemoryError e) {
            Logger.logError(e);
            // Requests a collection after running out of memory, then falls through to return
            // null.
            System.gc();
        }
        return null;
    }

    public static Bitmap loadBitmap(String dir, String fileName, int width, int height) {
        if (!StorageUtil.isExternalStorageMounted()) {
            return null;
        }
        try {
            File file = new File(dir, fileName);
            if (!file.exists()) {
                return null;
            }
            Bitmap bitmap = decodeSampledBitmap(file.getAbsolutePath(), width, height, true);
            try {
                // Sets the modified time to now on every call where the file exists, even when
                // decoding returned null.
                file.setLastModified(System.currentTimeMillis());
                return bitmap;
            } catch (OutOfMemoryError e) {
                return bitmap;
            }
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static int computeSampleSize(BitmapFactory.Options options, int sideLength, int maxPixels) {
        int sampleSize = computeLimitedSize(options, sideLength, maxPixels);
        // Above 8, round up to a multiple of 8
        if (sampleSize > 8) {
            // For example, 10 becomes (17/8)*8 = 16, and 16 stays 16.
            sampleSize = ((sampleSize + 7) / 8) * 8;
        }
        // Never returns less than 1.
        return sampleSize < 1 ? 1 : sampleSize;
    }

    private static int computeLimitedSize(BitmapFactory.Options options, int sideLength, int maxPixels) {
        double width = options.outWidth;
        double height = options.outHeight;
        // lowerBound is the smallest ratio keeping the area under maxPixels, e.g. 4000x3000 at
        // 1000000 pixels gives sqrt(12) rounded up to 4.
        int lowerBound = maxPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt((width * height) / maxPixels));
        // A side length of -1 means no side limit, which leaves a ceiling of 128.
        int upperBound = sideLength == -1 ? 128 : (int) Math.min(Math.floor(width / sideLength), Math.floor(height / sideLength));
        // When the pixel-based ratio exceeds the side-based one, the pixel-based ratio wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if (maxPixels == -1 && sideLength == -1) {
            return 1;
        }
        // Otherwise the side-based ratio is used whenever a side length is given.
        return sideLength == -1 ? lowerBound : upperBound;
    }
}
