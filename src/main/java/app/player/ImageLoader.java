/*
 * Loads an image model into an ImageView through Glide, showing one resource while loading and on
 * error, and using a square target size given in dp.
 */
package app.player;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {
    public static void loadImage(Context context, Object model, int placeholderRes, int dp, ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        Glide.with(context.getApplicationContext()).load(model).placeholder(placeholderRes).error(placeholderRes).override(dpToPx(context, dp)).into(imageView);
    }

    private static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 33 dp at density 1.5 is 49.5, plus 0.5 gives 50.
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }
}
