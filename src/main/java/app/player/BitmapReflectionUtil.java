/*
 * Builds a reflection effect for a bitmap. The image is first scaled down to a maximum width with
 * its aspect ratio kept. It is then drawn on a taller canvas with its flipped bottom quarter below
 * it, faded by a gradient mask.
 */
package app.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public class BitmapReflectionUtil {
    public static Bitmap createDefaultReflection(Bitmap bitmap) {
        return createReflection(bitmap, 500, 500);
    }

    public static Bitmap createReflection(Bitmap bitmap, int maxWidth, int fallbackHeight) {
        Bitmap result = null;
        if (bitmap == null) {
            return null;
        }
        Bitmap scaled = scaleBitmap(bitmap, maxWidth, fallbackHeight);
        int width = scaled.getWidth();
        int height = scaled.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(1.0f, -1.0f);
        try {
            // Mirrored bottom quarter of the image, drawn below it and faded out
            Bitmap reflection = Bitmap.createBitmap(scaled, 0, (height / 4) * 3, width, height / 4, matrix, false);
            // The output is one quarter taller than the scaled image; a 500x400 image gives a
            // strip of rows 300 to 399, flipped, and a 500x500 result.
            result = Bitmap.createBitmap(width, (height / 4) + height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(scaled, 0.0f, 0.0f, null);
            float reflectionTop = height + 5;
            canvas.drawBitmap(reflection, 0.0f, reflectionTop, null);
            Paint paint = new Paint();
            paint.setShader(new LinearGradient(0.0f, reflectionTop, 0.0f, result.getHeight(), -1140850689, 167772159, Shader.TileMode.MIRROR));
            // DST_IN keeps the pixels already drawn, scaled by the gradient's alpha, so the
            // rectangle fades the gap and the reflection without adding colour.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRect(0.0f, height, width, result.getHeight() + 5, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Example: 1000x800 with maxWidth 500 gives 500x400, while a 300x200 image is never enlarged;
     * fallbackHeight is the height only when the source width is zero.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int fallbackHeight) {
        int targetWidth = maxWidth;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (targetWidth > width) {
            targetWidth = width;
        }
        if (width != 0) {
            fallbackHeight = (int) (((targetWidth * 1.0f) / width) * height);
        }
        return Bitmap.createScaledBitmap(bitmap, targetWidth, fallbackHeight, true);
    }
}
