package kx.music.equalizer.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Layout that follows a rightward drag of its content; released past a third of its width it
 * reports the slide as finished (the lock screen then closes), otherwise the content goes back.
 */
public class SildingFinishLayout extends RelativeLayout {

    public interface SildingFinishListener {
        /** The content was slid far enough to the right. */
        void onSlideFinish();

        /** The system took the gesture away while the content was being slid. */
        void onSlideCancel();
    }

    private SildingFinishListener listener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean sliding;

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSildingFinishListener(SildingFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates; dx in both handlers is measured from this point.
                downX = ev.getRawX();
                downY = ev.getRawY();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                // Only a mostly horizontal drag to the right is taken from the children.
                if (dx > touchSlop && Math.abs(ev.getRawY() - downY) < dx) {
                    sliding = true;
                }
                break;
            default:
                break;
        }
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // dx is computed before the switch. On ACTION_DOWN it uses the old down point, but that
        // case only resets the point.
        float dx = ev.getRawX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down event, so the whole gesture comes here.
                downX = ev.getRawX();
                downY = ev.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Here only the slop is checked, not the vertical bound.
                if (dx > touchSlop) {
                    sliding = true;
                }
                if (sliding) {
                    // A negative scroll moves the content right, so dx 120 gives scrollTo(-120,
                    // 0). A leftward drag is clamped to 0, so the content never moves left of
                    // rest.
                    scrollTo((int) -Math.max(0, dx), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The content always snaps back on release. Finishing needs more than a third of
                // the width, e.g. over 360 px on a 1080 px layout.
                scrollTo(0, 0);
                if (sliding && dx > getWidth() / 3f && listener != null) {
                    listener.onSlideFinish();
                }
                sliding = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                scrollTo(0, 0);
                // onSlideCancel is sent only if a slide was under way.
                if (sliding && listener != null) {
                    listener.onSlideCancel();
                }
                sliding = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
