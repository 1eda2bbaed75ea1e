package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Tints drawables. */
public class DrawableTinter {

    /** The drawable tinted with color, drawn into a bitmap of its own size (for RemoteViews). */
    public static Bitmap tintToBitmap(Context context, int drawableRes, int color) {
        // mutate() so the filter does not spread to other drawables sharing this resource's state.
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        // SRC_IN keeps the drawable's alpha and replaces its colours with color.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // Drawables without an intrinsic size report -1, and createBitmap throws on a size below
        // 1, so each side is at least 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A tinted copy of the drawable, with its bounds; null stays null. */
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // Bounds come from the intrinsic size, which is -1 for drawables that have none.
        tinted.setBounds(0, 0, tinted.getIntrinsicWidth(), tinted.getIntrinsicHeight());
        return tinted;
    }
}
