/*
 * Lays out two children, draws a shadow at the panel's left edge, and turns touches into panel
 * drags, taps and settles. Measuring picks the second child as the panel, and layout sets
 * slideRange, so both must run before panelLeft gives real positions. Touches pass through
 * onInterceptTouchEvent and onTouchEvent into the ViewDragHelper. Its callback reports each move
 * to onPanelDragged, which keeps slideOffset in step, and each stop to onPanelSettled.
 * computeScroll keeps the settle animations running frame by frame.
 */
package kx.music.equalizer.player.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Two children: the main content, which fills the layout, and a panel over it that is docked at
 * the right edge. Collapsed, only the panel's drag view (its left strip) shows; dragging it to
 * the left slides the panel open over the content. A left-sliding take on the umano
 * SlidingUpPanelLayout.
 */
public class SlidingLeftPanelLayout extends ViewGroup {

    /** Receives the panel's position while it slides and when it comes to rest. */
    public interface PanelSlideListener {
        /** slideOffset runs from 0 (collapsed) to 1 (expanded). */
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);
    }

    private static final int DEFAULT_SHADOW_WIDTH_DP = 4;

    private final ViewDragHelper dragHelper;
    private final int defaultShadowWidth;

    private View slideableView;
    private View dragView;
    private Drawable shadowDrawable;
    private PanelSlideListener panelSlideListener;
    /**
     * False until set, so by default a tap on the drag view toggles the panel.
     */
    private boolean dragViewTouchEvents;

    /** 0 collapsed .. 1 expanded. */
    private float slideOffset;
    /**
     * Pixels the panel travels between collapsed and expanded. It is set in onLayout and stays 0
     * until then.
     */
    private int slideRange;
    /**
     * Set when the current gesture turns out vertical or starts off the drag view; each new down
     * clears it.
     */
    private boolean unableToDrag;
    /**
     * Where the current gesture went down, in this layout's coordinates; shared by the intercept
     * and touch paths.
     */
    private float initialMotionX;
    private float initialMotionY;

    public SlidingLeftPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingLeftPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingLeftPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A ViewGroup skips its own draw by default; without this line the shadow in draw would
        // never be painted.
        setWillNotDraw(false);
        // Rounds to the nearest pixel: at density 1.5, 4 dp gives 6.0 + 0.5, which is 6 px.
        defaultShadowWidth = (int) (DEFAULT_SHADOW_WIDTH_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        // A sensitivity of 0.5 doubles the helper's touch slop, so a drag must move farther before
        // it starts.
        dragHelper = ViewDragHelper.create(this, 0.5f, new DragHelperCallback(this));
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    /** Drawn along the panel's left edge, over the content. */
    public void setShadowDrawable(Drawable drawable) {
        shadowDrawable = drawable;
        invalidate();
    }

    /**
     * True lets the drag view's children take taps themselves; false makes a tap on the drag
     * view open or close the panel.
     */
    public void setEnableDragViewTouchEvents(boolean enabled) {
        dragViewTouchEvents = enabled;
    }

    /** The view a drag must start on; its width is what shows of the collapsed panel. */
    public void setDragView(View view) {
        dragView = view;
        requestLayout();
    }

    /**
     * An exact compare: a drag that comes to rest short of the end does not count as expanded.
     */
    public boolean isPanelExpanded() {
        return slideOffset == 1f;
    }

    public boolean collapsePanel() {
        return slideTo(0f);
    }

    /**
     * Returns false when there is no panel yet, or when the helper is already where asked and has
     * nothing to animate.
     */
    private boolean slideTo(float offset) {
        if (slideableView == null) {
            return false;
        }
        // Before the first layout there is nothing to animate; the offset is stored, and onLayout
        // places the panel there at once.
        if (!ViewCompat.isLaidOut(this)) {
            slideOffset = offset;
            requestLayout();
            return true;
        }
        if (dragHelper.smoothSlideViewTo(slideableView, panelLeft(offset), slideableView.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }
        return false;
    }

    /**
     * Without a drag view this is 0, so the collapsed panel sits wholly past the right padding and
     * is hidden.
     */
    private int collapsedWidth() {
        return dragView != null ? dragView.getMeasuredWidth() : 0;
    }

    int panelLeft(float offset) {
        // Width 1080, no padding, a 120 px drag view and a range of 960: offset 0 gives 960 and
        // offset 1 gives 0.
        return getWidth() - getPaddingRight() - collapsedWidth() - (int) (offset * slideRange);
    }

    void onPanelDragged(int newLeft) {
        // Inverts panelLeft: with the numbers above, newLeft 480 gives (960 - 480) / 960 = 0.5. A
        // zero range gives 0 instead of dividing by zero.
        slideOffset = slideRange > 0 ? (float) (panelLeft(0f) - newLeft) / slideRange : 0f;
        if (panelSlideListener != null) {
            panelSlideListener.onPanelSlide(slideableView, slideOffset);
        }
        invalidate();
    }

    void onPanelSettled() {
        if (panelSlideListener == null) {
            return;
        }
        // Only the exact end values report; a settle anywhere in between tells the listener
        // nothing.
        if (slideOffset == 0f) {
            panelSlideListener.onPanelCollapsed(slideableView);
        } else if (slideOffset == 1f) {
            panelSlideListener.onPanelExpanded(slideableView);
        }
    }

    View getSlideableView() {
        return slideableView;
    }

    int getSlideRange() {
        return slideRange;
    }

    float getSlideOffset() {
        return slideOffset;
    }

    boolean isUnableToDrag() {
        return unableToDrag;
    }

    ViewDragHelper getDragHelper() {
        return dragHelper;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every child gets the same inner size, ignoring the spec's mode, so the panel is as wide
        // as the content.
        int childWidth = width - getPaddingLeft() - getPaddingRight();
        int childHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
        // The second child is the panel; with fewer than two children this is null, and drags,
        // taps and the shadow are all off.
        slideableView = getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            main.layout(left, top, left + main.getMeasuredWidth(), top + main.getMeasuredHeight());
        }
        if (slideableView != null) {
            // A 1080 px panel with a 120 px drag view gives a range of 960.
            slideRange = slideableView.getMeasuredWidth() - collapsedWidth();
            // Uses the stored offset, so a new layout pass keeps the panel where it was, or where
            // slideTo asked before layout.
            int panelLeft = panelLeft(slideOffset);
            slideableView.layout(panelLeft, top, panelLeft + slideableView.getMeasuredWidth(),
                    top + slideableView.getMeasuredHeight());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (shadowDrawable != null && slideableView != null) {
            // The shadow ends where the panel begins, so it falls on the content just left of the
            // panel.
            int right = slideableView.getLeft();
            // A drawable with no intrinsic width, such as a plain colour, gets the 4 dp default.
            int width = shadowDrawable.getIntrinsicWidth() > 0 ? shadowDrawable.getIntrinsicWidth() : defaultShadowWidth;
            shadowDrawable.setBounds(right - width, slideableView.getTop(), right, slideableView.getBottom());
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    public void computeScroll() {
        // Moves the panel one step of its settle each frame and asks for another frame while the
        // settle is running.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private boolean isDragViewUnder(int x, int y) {
        // With no drag view set, the whole panel counts as the drag area.
        View view = dragView != null ? dragView : slideableView;
        if (view == null) {
            return false;
        }
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int[] parentLocation = new int[2];
        getLocationOnScreen(parentLocation);
        // Turns the layout-local touch into screen coordinates so it can be compared with the
        // view's screen rectangle; the right and bottom edges are excluded.
        int screenX = parentLocation[0] + x;
        int screenY = parentLocation[1] + y;
        return screenX >= viewLocation[0] && screenX < viewLocation[0] + view.getWidth()
                && screenY >= viewLocation[1] && screenY < viewLocation[1] + view.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // An up or cancel ends the gesture, so the helper's tracking is dropped and the event goes
        // on to the children.
        if (slideableView == null || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragHelper.cancel();
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        boolean interceptTap = false;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Each new gesture starts fresh.
            unableToDrag = false;
            initialMotionX = x;
            initialMotionY = y;
            // Without touch events of its own, a tap on the drag view is the layout's.
            interceptTap = isDragViewUnder((int) x, (int) y) && !dragViewTouchEvents;
            break;
        case MotionEvent.ACTION_MOVE:
            float adx = Math.abs(x - initialMotionX);
            float ady = Math.abs(y - initialMotionY);
            int slop = dragHelper.getTouchSlop();
            // A vertical move on the drag view stays with its children when they take touches.
            if (dragViewTouchEvents && ady > slop && adx < slop) {
                return super.onInterceptTouchEvent(ev);
            }
            // A move that is more vertical than horizontal, or a gesture that began off the drag
            // view, is given up for its whole length; tryCaptureView then refuses too.
            if ((adx > slop && ady > adx) || !isDragViewUnder((int) initialMotionX, (int) initialMotionY)) {
                dragHelper.cancel();
                unableToDrag = true;
                return false;
            }
            break;
        default:
            break;
        }
        // Intercepts once the helper sees a drag, or at once on a down over a tap-owning drag
        // view, so the up reaches onTouchEvent.
        return dragHelper.shouldInterceptTouchEvent(ev) || interceptTap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (slideableView == null) {
            return super.onTouchEvent(ev);
        }
        // The helper sees every event so it can track and capture the drag.
        dragHelper.processTouchEvent(ev);
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            initialMotionX = x;
            initialMotionY = y;
            break;
        case MotionEvent.ACTION_UP:
            float dx = x - initialMotionX;
            float dy = y - initialMotionY;
            int slop = dragHelper.getTouchSlop();
            // A tap on the drag view opens the panel, or closes it when open.
            if (dx * dx + dy * dy < slop * slop && isDragViewUnder((int) x, (int) y)) {
                playSoundEffect(SoundEffectConstants.CLICK);
                // Any offset above 0 closes, so a tap on a half-open panel collapses it.
                slideTo(slideOffset > 0f ? 0f : 1f);
            }
            break;
        default:
            break;
        }
        // Keeps the rest of the gesture coming here.
        return true;
    }
}
