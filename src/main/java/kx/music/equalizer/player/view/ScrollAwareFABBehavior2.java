/*
 * Hides a FloatingActionButton when nested scrolling content in a CoordinatorLayout moves down,
 * and brings it back when the content moves up. onStartNestedScroll accepts vertical scrolls so
 * that onNestedScroll is called for each scroll step. onNestedScroll picks hide or show from the
 * sign of dyConsumed and the button's visibility. Both paths animate scale and alpha: API 14 and
 * later use a ViewPropertyAnimatorCompat, and older releases use a view Animation loaded from
 * resources.
 */
package kx.music.equalizer.player.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import kx.music.equalizer.player.R;

public class ScrollAwareFABBehavior2 extends FloatingActionButton.Behavior {
    /**
     * Shared by every instance so that hiding and showing ease the same way on both API paths.
     */
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();
    /**
     * Only read in this class; while it is true a downward scroll does not call hide, so a running
     * hide is not restarted.
     */
    boolean animating = false; // 动画进行中
    /**
     * CoordinatorLayout needs this two-argument form when the behavior is named in a layout
     * attribute; both arguments are unused.
     */
    public ScrollAwareFABBehavior2(Context context, AttributeSet attrs) {
        super();
    }

    private void hide(final FloatingActionButton fab) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The button is animated to zero size and full transparency, but its visibility is not
            // changed in this method; the listener gets the animator's start, end and cancel
            // callbacks.
            ViewPropertyAnimatorCompat animator = ViewCompat.animate(fab);
            animator.scaleX(0.0f);
            animator.scaleY(0.0f);
            animator.alpha(0.0f);
            animator.setInterpolator(interpolator);
            // withLayer draws the button through a hardware layer while the animation runs, so the
            // alpha change does not force a full redraw on each frame.
            animator.withLayer();
            animator.setListener(new FabHideListener(this));
            animator.start();
        } else {
            Animation anim = AnimationUtils.loadAnimation(fab.getContext(), R.anim.fab_out);
            anim.setInterpolator(interpolator);
            anim.setDuration(200);
            anim.setAnimationListener(new FabShowListener(this, fab));

            fab.startAnimation(anim);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                     FloatingActionButton child,
                     View directTargetChild,
                     View target, int nestedScrollAxes) {
        // Returning true for the vertical axis makes the CoordinatorLayout deliver the
        // onNestedScroll calls that follow; any other axis falls back to the default answer.
        return nestedScrollAxes == View.SCROLL_AXIS_VERTICAL ||
                super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout,
                  FloatingActionButton child, View target,
                  int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed);
        // dyConsumed is positive when the content scrolled down (for example 12 pixels) and
        // negative when it scrolled up (for example -12); zero changes nothing.
        if (dyConsumed > 0 && !animating && child.getVisibility() == View.VISIBLE) {
            // User scrolled down and
            // the FAB is currently visible -> hide the FAB
            hide(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            // User scrolled up and the FAB is currently not visible -> show the FAB
            show(child);
        }
    }

    private void show(final FloatingActionButton fab) {
        // Visibility is set first, so the growing scale and alpha are actually drawn.
        fab.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ViewPropertyAnimatorCompat animator =
                    ViewCompat.animate(fab);
            animator.scaleX(1.0f);
            animator.scaleY(1.0f);
            animator.alpha(1.0f);
            animator.setInterpolator(interpolator);
            animator.withLayer();
            // ViewCompat.animate reuses one animator per view, so the listener that hide attached
            // is cleared here.
            animator.setListener(null);
            animator.start();
        } else {
            Animation anim = android.view.animation.AnimationUtils.loadAnimation(fab.getContext(), R.anim.fab_in);
            anim.setDuration(200);
            anim.setInterpolator(interpolator);

            fab.startAnimation(anim);
        }
    }
}
