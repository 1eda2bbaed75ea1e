/*
 * Wraps its children and watches horizontal drags, so that a rightward swipe can be turned into a
 * broadcast with the action kx.music.equalizer.player.gotoback. onInterceptTouchEvent takes the
 * gesture from the children when AlbumArtUtils.flag is nonzero and the finger has moved right past
 * the touch slop by more than it moved vertically, unless a child under the finger can still
 * scroll. onTouchEvent then keeps consuming the gesture. Both methods share lastX, lastY, dragging
 * and activePointerId. ACTION_DOWN sets these fields up, and ACTION_UP or ACTION_CANCEL in the
 * intercept path clears them.
 */
package kx.music.equalizer.player.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import kx.music.equalizer.player.AlbumArtUtils;
import kx.music.equalizer.player.util.Logger;

public class SlideView extends FrameLayout {

    /**
     * Last position of the active pointer, used as the origin for the slop and direction checks;
     * it moves forward while a child is still scrolling.
     */
    private float lastX;
    private float lastY;
    /**
     * Once this is true, the intercept path returns true for the rest of the gesture.
     */
    private boolean dragging;
    private boolean ignoreGesture;
    /**
     * -1 means no pointer is tracked, and MOVE events are then skipped in onInterceptTouchEvent.
     */
    private int activePointerId = -1;
    private int touchSlop;
    /**
     * Changed only through setScrollState. ACTION_DOWN in onInterceptTouchEvent compares it with 2
     * to decide whether the new gesture starts already dragging.
     */
    private int scrollState = 0;
    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    private void setScrollState(int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
    }
    void initView(){
        setWillNotDraw(false);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // The slop is in pixels for this display, so the threshold scales with screen density.
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the flag at zero, the children always get the events and no drag can start.
        if(AlbumArtUtils.flag == 0)
             return false;
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // The gesture has ended, so the state is reset and the next ACTION_DOWN starts clean;
        // these events are never intercepted.
        if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragging = false;
            ignoreGesture = false;
            activePointerId = -1;
            return false;
        }

        // Once a drag is claimed, every later event is taken without running the checks again.
        if(action != MotionEvent.ACTION_DOWN) {
            if(dragging) {
                return true;
            }
            if(ignoreGesture) {
                return false;
            }
        }
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                if(activePointerId == -1)
                    break;
                else{
                    float dx=0,y=0,x = 0,diffY = 0;
                    // If the active pointer is gone, the lookup fails and is logged. dx and y then
                    // stay 0, and no drag can start because dx must exceed the slop.
                    try {
                        int pointerIndex = ev.findPointerIndex(activePointerId);
                        x =  ev.getX(pointerIndex);
                        dx = x - lastX;
                        y = ev.getY(pointerIndex);
                        diffY = Math.abs(y - lastY);
                    }catch (Exception e){
                        Logger.log("测试","异常##" +
                                SlideView.class.getSimpleName() +
                                "#onInterceptTouchEvent#" +
                                e.getMessage());
                    }
                    // A descendant under the finger whose content can still follow it takes
                    // priority. The baseline moves to the current point, so the slop counts only
                    // movement made after the child stops scrolling.
                    if (canChildScroll(this, false, (int) dx, (int) x, (int) y)){
                        lastX = x;
                        lastY = y;
                        return false;
                    }
                    // dx is signed, so only rightward moves count. With touchSlop 24 and lastX
                    // 100, x 130 gives dx 30, and a vertical change of 10 starts the drag; x 70
                    // gives dx -30 and does nothing.
                    if(dx > touchSlop && dx > diffY){
                        dragging = true;
                        lastX = x;
                        // Sent at most once per gesture, because after dragging is set, later MOVE
                        // events return before reaching this point.
                        getContext().sendBroadcast(new Intent("kx.music.equalizer.player.gotoback"));
                    }


                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                activePointerId = ev.getPointerId(0);
                // A DOWN that arrives with scrollState 2 claims the gesture at once and moves the
                // state to 1; any other DOWN resets the state to 0 and leaves the gesture
                // unclaimed.
                if(scrollState == 2){
                    dragging = true;
                    ignoreGesture = false;
                    setScrollState(1);
                }else{
                    setScrollState(0);
                    dragging = false;
                    ignoreGesture = false;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(ev);
                break;

        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With the flag at zero every event is consumed here, so nothing passes to the views
        // behind.
        if(AlbumArtUtils.flag == 0)
            return true;
        // Refusing a DOWN that touches a screen edge means this view gets nothing more from that
        // gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false;
        }
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK){
            // The new finger becomes the active pointer and lastX moves to it, so the next delta
            // is measured from where that finger landed.
            case MotionEvent.ACTION_POINTER_DOWN:
                try {
                    final int index = (ev.getAction() & MotionEvent
                            .ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final float x = ev.getX(index);
                    lastX = x;
                    activePointerId = ev.getPointerId(index);
                }catch (Exception e){

                }
                break;
            case MotionEvent.ACTION_DOWN:
                try {
                    setScrollState(0);
                    lastX = ev.getX();
                    activePointerId = ev.getPointerId(0);
                }catch (Exception e){

                }
                break;
            // Unlike the intercept path, Math.abs here lets a drag in either direction set
            // dragging, and no broadcast is sent.
            case MotionEvent.ACTION_MOVE:
                try {
                    if (!dragging) {
                        final int pointerIndex = ev.findPointerIndex(activePointerId);
                        final float x = ev.getX(pointerIndex);
                        final float dx = x - lastX;
                        final float dy = Math.abs(ev.getY(pointerIndex) - lastY);
                        if (Math.abs(dx) > touchSlop && Math.abs(dx) > dy) {
                            dragging = true;
                            lastX = x;
                            setScrollState(1);
                        }
                    }
                }catch (Exception e){

                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                try {
                    handlePointerUp(ev);
                    // Reads the active pointer again after a possible switch, so the next delta
                    // starts from that pointer's current position.
                    lastX = ev.getX(ev.findPointerIndex(activePointerId));
                }catch (Exception e){

                }
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * Walks the child views of v that lie under the touch point.
     *
     * @param v      View whose children are walked
     * @param checkV Whether the view v passed is a descendant being checked (true),
     *               or the root of the walk (false).
     * @param dx     Delta scrolled in pixels
     * @param x      X coordinate of the active touch point
     * @param y      Y coordinate of the active touch point
     * @return true if a child view under the touch point reports itself as scrollable.
     */
    protected static boolean canChildScroll(View v, boolean checkV, int dx, int x, int y) {
        // Only ViewGroups are descended; a plain view answers for itself in the final return.
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            final int count = group.getChildCount();
            // Count backwards - topmost views are checked first.
            for (int i = count - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                // Coordinates are shifted by the parent's scroll and then into the child's frame.
                // With x 50, scrollX 0 and a child whose left edge is at 40, the child is tested
                // at 10.
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canChildScroll(child, true, dx, x + scrollX - child.getLeft(),
                        y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        // The root of the walk (checkV false) is never tested itself, so this view's own scrolling
        // cannot block a drag. Passing -dx asks whether the content can follow the finger: a
        // rightward dx of 30 checks scrolling toward the left.
        return checkV && v.canScrollHorizontally(-dx);
    }
    private void handlePointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & MotionEvent
                .ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // The replacement is the other of the first two pointers: lifting index 0 hands
            // tracking to index 1, and lifting any other index hands it to index 0.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            final float x = ev.getX(newPointerIndex);
            lastX = x;
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }


}
