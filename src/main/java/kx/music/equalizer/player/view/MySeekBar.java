/*
 * Vertical seek bar without a caption: the axes are swapped in measuring and sizing and the canvas
 * is rotated, so a horizontal bar is drawn upright with its value rising toward the top. Its own
 * touch handling turns the finger's y into progress only while a drag is active. When it is marked
 * as inside a scrolling container, it waits for vertical travel beyond the touch slop before a
 * drag starts.
 */
package kx.music.equalizer.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.SeekBar;

import kx.music.equalizer.player.util.Logger;

/** --- 自定义的seekBar --- */
public class MySeekBar extends SeekBar {

    public MySeekBar(Context context) {
        this(context, null);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        // Passing the platform seekBarStyle keeps the stock look when the view is inflated from
        // XML.
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The device-scaled slop is the vertical travel needed before a drag starts inside a
        // scrolling container.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private int touchSlop;

    private float touchStartY; // 按下时的纵坐标

    private void disallowParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Added to the computed progress only when the touch lies inside the padded track; it is 0
     * unless it is set from within the package.
     */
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

    public synchronized void setProgress(int progress) {
        try {
            super.setProgress(progress);
            // Reapplying the transposed size keeps the thumb and track positioned for the new
            // value.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        } catch (Exception e) {
            Logger.log("测试", "异常--" + getClass().getSimpleName() + " " + e.getMessage());
        }
    }

    protected synchronized void onDraw(Canvas c) {
        c.rotate(-90);
        // The -90 rotation plus a shift by the height puts the bar's zero end at the bottom of the
        // view.
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    protected synchronized void onMeasure(int width, int height) {
        // The width and height specs are swapped going in and the measured result is swapped back,
        // so the view is as tall as the bar is long.
        super.onMeasure(height, width);
        setMeasuredDimension(getMeasuredHeight(),
                getMeasuredWidth());
    }

    protected void onSizeChanged(int width, int height, int w, int h) {
        super.onSizeChanged(height, width, h, w);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInScrollingContainer()) {
                    // 可滚动的容器中
                    touchStartY = event.getY();
                } else {
                    setPressed(true);
                    invalidate();
                    startDragging();
                    updateProgressFromEvent(event);
                    disallowParentIntercept();
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // 已在拖动中，直接更新进度
                    updateProgressFromEvent(event);
                } else if (Math.abs(event.getY() - touchStartY) > touchSlop) {
                    // Only vertical travel counts: horizontal movement never starts a drag here.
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
                    // Without a prior drag the release counts as a tap: dragging is set just long
                    // enough for the update to run.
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

    private void updateProgressFromEvent(MotionEvent event) {
        int height = getHeight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int heightWithoutPaddings = height - paddingTop - paddingBottom;
        int y;
        float offset = 0;
        float progress = 0;
        if (dragging) {
            y = (int) event.getY(); // 获取当前坐标
        } else {
            return;
        }
        // Example: height 300, no padding, y=75 gives (300-75+0)/300 = 0.75, so max 100 yields 75;
        // y above the top padding yields max, and y below the bottom yields 0.
        if (y > height - paddingBottom) {
            progress = 0.0F;
        } else if (y < paddingTop) {
            progress = 1.0F;
        } else {
            offset = baseProgress;

            progress = (float) (heightWithoutPaddings - y + paddingTop) / (float) heightWithoutPaddings;
        }
        setProgress((int) (offset + progress * getMax()));
    }
}
