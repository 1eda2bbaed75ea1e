package kx.music.equalizer.player.util;

import android.graphics.Bitmap;

/** Scaling and blurring of covers for the main screen's background. */
public class BitmapUtil {

    private static final int BLUR_RADIUS = 4;

    /** The bitmap shrunk by the given factor (at least 1x1); null stays null. */
    public static Bitmap zoomBitmap(Bitmap bitmap, int factor) {
        if (bitmap == null) {
            return null;
        }
        // factor must be positive, since 0 throws. 1000x600 by 4 gives 250x150; a 3-pixel-wide
        // image by 4 gives 0, raised to 1.
        int width = Math.max(1, bitmap.getWidth() / factor);
        int height = Math.max(1, bitmap.getHeight() / factor);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** A box-blurred copy of the bitmap; null stays null. */
    public static Bitmap applyBlur(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] pass = new int[pixels.length];
        // First pass is horizontal: pixels 1 apart, lines width apart.
        blur(pixels, pass, width, height, 1, width);
        blur(pass, pixels, height, width, width, 1);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each pixel with its BLUR_RADIUS neighbours on either side along one direction:
     * length pixels per line, step apart, lines lineStep apart.
     */
    private static void blur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges and n counts only the pixels taken: at i = 0
                // with radius 4 five are averaged, inside nine.
                for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(length - 1, i + BLUR_RADIUS); k++) {
                    int c = in[base + k * step];
                    // >>> keeps alpha in 0-255 instead of sign-extending it.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Each channel's average truncates under integer division.
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
