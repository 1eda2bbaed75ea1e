/*
 * Draws the A and B markers as thin bars over this view's full height, each placed by a fraction
 * of the width inside the padding. setPointA and setPointB store a point's set flag and fraction
 * and request a redraw, and onDraw reads those stored values, so a point gets no marker until its
 * flag is true.
 */
package abcycle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import kx.music.equalizer.player.R;

/** A strip above the A-B seek bar that marks point A and point B where they are set. */
public class AbProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean pointASet;
    private boolean pointBSet;
    private float pointAPercent;
    private float pointBPercent;

    public AbProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.ab_marker));
    }

    public void setPointA(boolean set, float percent) {
        pointASet = set;
        pointAPercent = percent;
        invalidate();
    }

    public void setPointB(boolean set, float percent) {
        pointBSet = set;
        pointBPercent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Two density-independent pixels in screen pixels; at density 3 a marker is 6 px wide.
        float markerWidth = getResources().getDisplayMetrics().density * 2;
        if (pointASet) {
            float x = getPaddingLeft() + width * pointAPercent;
            canvas.drawRect(x, 0, x + markerWidth, getHeight(), paint);
        }
        if (pointBSet) {
            // A's bar grows right of its x and B's grows left, so both stay between the points;
            // with content width 300, left padding 10 and fraction 1.0, B's x is 310 and its bar
            // spans 304 to 310.
            float x = getPaddingLeft() + width * pointBPercent;
            canvas.drawRect(x - markerWidth, 0, x, getHeight(), paint);
        }
    }
}
