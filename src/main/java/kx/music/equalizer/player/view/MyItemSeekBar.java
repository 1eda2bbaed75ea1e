/*
 * Vertical seek bar with an optional caption. Measuring, sizing and drawing swap the two axes and
 * rotate the canvas, so the stock horizontal bar is shown upright with its value growing upward.
 * Its own touch handling replaces the stock logic: the dragging flag decides whether a y
 * coordinate becomes progress, and inside a scrolling container a drag begins only after the
 * finger passes the touch slop. Text, colour and size come from styled attributes in init.
 */
package kx.music.equalizer.player.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import kx.music.equalizer.player.R;
import kx.music.equalizer.player.Styleables;
import kx.music.equalizer.player.util.Logger;

/** --- 自定义的seekBar --- */
public class MyItemSeekBar extends AppCompatSeekBar {

    private float textSize = 20;
    private int textColor;
    private String text;
    private Paint textPaint;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // In a scrolling container the down event only records y, which leaves the parent
                // free to scroll until the move threshold below is crossed.
                if (isInScrollingContainer()) {
                    touchStartY = event.getY();
                } else {
                    setPressed(true);
                    invalidate();
                    // startDragging must come before updateProgressFromEvent, which ignores events
                    // while not dragging.
                    startDragging();
                    updateProgressFromEvent(event);
                    disallowParentIntercept();
                    // Reruns the size handling with the axes swapped, so the thumb and track
                    // bounds follow the new progress.
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    updateProgressFromEvent(event);
                } else if (Math.abs(event.getY() - touchStartY) > touchSlop) {
                    // Example: with a slop of 24 px, a finger moving from y=100 to y=130 starts
                    // the drag, but a move to y=120 does not.
                    setPressed(true);
                    invalidate();
                    startDragging();
                    updateProgressFromEvent(event);
                    disallowParentIntercept();
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    updateProgressFromEvent(event);
                    stopDragging();
                    setPressed(false);
                } else {
                    // A tap that never became a drag still sets progress, by entering the dragging
                    // state just around the update.
                    startDragging();
                    updateProgressFromEvent(event);
                    stopDragging();
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                invalidate();
                break;
        }
        return true;
    }

    public MyItemSeekBar(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MyItemSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MyItemSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private int touchSlop;

    private float touchStartY; // 按下时的纵坐标

    private void disallowParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    float baseProgress;

    private boolean dragging;

    void startDragging() {
        dragging = true;
    }

    void stopDragging() {
        dragging = false;
    }

    /**
     * 表示该SeekBar位于可滚动的容器中，此时按下后需移动超过touchSlop才开始拖动
     */
    private boolean inScrollingContainer = false;

    public void setInScrollingContainer(boolean inContainer) {
        inScrollingContainer = inContainer;
    }

    public boolean isInScrollingContainer() {
        return inScrollingContainer;
    }

    /**
     * Exceptions from the superclass are logged and swallowed rather than passed to the caller.
     */
    public synchronized void setProgress(int progress) {
        try {
            super.setProgress(progress);
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        } catch (Exception e) {
            Logger.log("测试", "异常--" + getClass().getSimpleName() + " " + e.getMessage());
        }
    }

    protected void onDraw(Canvas c) {
        // Rotating by -90 and shifting by the height maps the horizontal drawing onto the vertical
        // view, with the bar's start at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        // Drawn before super.onDraw, so the bar is painted over the text; without a text only the
        // bar is drawn.
        if (this.text != null) {
            c.drawText(this.text, getWidth()/2, getHeight(), textPaint);
        }
        super.onDraw(c);
    }

    protected void onMeasure(int width, int height) {
        // The specs are measured swapped and the result is swapped back, so the horizontal bar's
        // width becomes this view's height.
        super.onMeasure(height, width);
        setMeasuredDimension(getMeasuredHeight(),
                getMeasuredWidth());
    }

    protected void onSizeChanged(int width, int height, int w, int h) {
        super.onSizeChanged(height, width, h, w);
    }

    private void updateProgressFromEvent(MotionEvent event) {
        int height = getHeight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        // Example: height 200 with 10 px padding on each side gives 180 usable pixels; y=100 maps
        // to (180-100+10)/180 = 0.5, so with max 100 the progress is 50 plus baseProgress.
        int heightWithoutPaddings = height - paddingTop - paddingBottom;
        int y;
        float offset = 0;
        float progress = 0;
        if (dragging) {
            y = (int) event.getY();
        } else {
            return;
        }
        // Touches below the bottom padding clamp to 0 and touches above the top padding clamp to
        // 1; baseProgress is not added in either case.
        if (y > height - paddingBottom) {
            progress = 0.0F;
        } else if (y < paddingTop) {
            progress = 1.0F;
        } else {
            offset = baseProgress;

            progress = (float) (heightWithoutPaddings - y + paddingTop) / (float) heightWithoutPaddings;
        }
        // The cast truncates, so 0.999 of max 100 gives 99, not 100.
        setProgress((int) (offset + progress * getMax()));
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, Styleables.MyItemSeekBar, defStyleAttr, 0);
        // Indices 1, 2 and 0 are read as colour, size and text; the colour falls back to
        // colorPrimary, and a missing text stays null, so no caption is drawn.
        textColor = typedArray.getColor(1, ContextCompat.getColor(getContext(),R.color.colorPrimary));
        textSize = typedArray.getDimension(2, 0);
        text = typedArray.getString(0);

        //这里是设置文字画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(textColor);
        textPaint.setTextSize(20);
    }

}
