/*
 * Draws a list of strings as a three-row spinner and moves the selection one step at a time.
 * neighbour() finds the index above or below the selection, with or without wrapping. Both drawing
 * and move() rely on it, so without wrap an end item has no row drawn past it and cannot be moved
 * beyond. A held touch runs repeatStep at once and then every scrollInterval until the finger
 * lifts.
 */
package kx.music.equalizer.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * A one-column spinner of texts: the selected one in the middle, its neighbours above and below.
 * Touching the upper part steps up, the lower part steps down, repeated every scroll interval
 * while held; the D-pad steps too.
 */
public class VerticalTextSpinner extends View {

    private String[] items = new String[0];
    private int selectedPos;
    private boolean wrapAround = true;
    private long scrollInterval = 400L;
    /**
     * Direction of the held touch, -1 or 1, read by repeatStep on each run.
     */
    private int step;
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable repeatStep = new Runnable() {
        @Override
        public void run() {
            move(step);
            // Reposts itself; only removeCallbacks on ACTION_UP or ACTION_CANCEL stops the repeat.
            postDelayed(this, scrollInterval);
        }
    };

    public VerticalTextSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22,
                getResources().getDisplayMetrics());
        selectedPaint.setTextSize(size);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(Color.BLACK);
        otherPaint.setTextSize(size * 0.8f);
        otherPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setColor(Color.GRAY);
        // Lets the view take focus so it receives D-pad key events.
        setFocusable(true);
    }

    public void setItems(String[] items) {
        this.items = items;
        // A new list always starts at its first item.
        selectedPos = 0;
        invalidate();
    }

    public void setWrapAround(boolean wrapAround) {
        this.wrapAround = wrapAround;
    }

    public void setScrollInterval(long interval) {
        scrollInterval = interval;
    }

    public void setSelectedPos(int pos) {
        // Clamped to the list; with an empty list the result is 0.
        selectedPos = Math.max(0, Math.min(pos, items.length - 1));
        invalidate();
    }

    public int getCurrentSelectedPos() {
        return selectedPos;
    }

    private int neighbour(int delta) {
        int pos = selectedPos + delta;
        if (wrapAround && items.length > 0) {
            // delta is only ever -1 or 1, so adding one length keeps the sum non-negative: with 5
            // items and selection 0, a delta of -1 gives 4.
            return (pos + items.length) % items.length;
        }
        // Without wrap, -1 marks a missing neighbour, which move() ignores and onDraw skips.
        return pos >= 0 && pos < items.length ? pos : -1;
    }

    private void move(int delta) {
        int pos = neighbour(delta);
        if (pos >= 0) {
            selectedPos = pos;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five text heights leave room for the selected row and a smaller row on each side.
        int height = (int) (selectedPaint.getTextSize() * 5);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.length == 0) {
            return;
        }
        float x = getWidth() / 2f;
        // ascent is negative, so subtracting half of ascent plus descent puts the text's middle on
        // the view's middle.
        float y = getHeight() / 2f - (selectedPaint.ascent() + selectedPaint.descent()) / 2;
        // Neighbours sit a third of the height above and below the centre row.
        float gap = getHeight() / 3f;
        canvas.drawText(items[selectedPos], x, y, selectedPaint);
        int above = neighbour(-1);
        int below = neighbour(1);
        if (above >= 0) {
            canvas.drawText(items[above], x, y - gap, otherPaint);
        }
        if (below >= 0) {
            canvas.drawText(items[below], x, y + gap, otherPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The upper half steps to the previous item, the one drawn above; the lower half
                // steps to the next.
                step = event.getY() < getHeight() / 2f ? -1 : 1;
                repeatStep.run();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(repeatStep);
                return true;
            default:
                // Other actions are still consumed so that the rest of the gesture keeps coming to
                // this view.
                return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            move(keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
