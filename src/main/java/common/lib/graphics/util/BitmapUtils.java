package common.lib.graphics.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Bitmap helpers of the equalizer views. */
public final class BitmapUtils {

    /** A copy of bitmap turned by degrees clockwise. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // With filtering on, angles that are not multiples of 90 come out smooth. The result grows
        // to the bounding box of the turned image.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private BitmapUtils() {
    }
}
