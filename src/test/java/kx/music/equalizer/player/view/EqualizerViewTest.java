/*
 * Robolectric tests for three custom views. EqualizerView inflates three bars, pins each bar's
 * pivot to its bottom, and starts, pauses and resumes its play animator. MyItemSeekBar inside a
 * scrolling container does not press on a move shorter than the touch slop. RepeatingImageView,
 * built without attributes, reports repeat counts from a long click through to a cancelled touch.
 * Each test builds a bare Activity to host the view.
 */
package kx.music.equalizer.player.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import kx.music.equalizer.player.R;

@RunWith(RobolectricTestRunner.class)
public class EqualizerViewTest {

    @Test
    public void inflatesItsBarsAndAnimatesThemWhilePlaying() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EqualizerView view = new EqualizerView(activity);
        FrameLayout root = new FrameLayout(activity);
        // A 30 by 40 pixel slot gives the bars a height once layout runs, which the pivot check
        // needs.
        root.addView(view, new FrameLayout.LayoutParams(30, 40));
        activity.setContentView(root);
        // Draining the looper runs the layout pass and the view's layout listener.
        ShadowLooper.idleMainLooper();

        View bar = view.findViewById(R.id.music_bar1);
        assertNotNull(bar);
        assertEquals(3, view.getChildCount());
        // the layout listener pins each bar's pivot to its bottom once it has a height
        assertEquals(bar.getHeight(), bar.getPivotY(), 0f);
        assertTrue(bar.getHeight() > 0);

        view.start();
        assertTrue(view.playing);
        assertTrue(view.playAnimator.isStarted());

        // Stopping pauses the animator instead of ending it, so a later start can resume it.
        view.stop();
        assertFalse(view.playing);
        assertTrue(view.playAnimator.isPaused());
        // One second of looper time lets the bars settle back to a scale of 0.4.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0.4f, bar.getScaleY(), 0.01f);

        view.start();
        assertFalse(view.playAnimator.isPaused());
    }

    @Test
    public void itemSeekBarInAScrollingContainerWaitsForTheTouchSlop() {
        MyItemSeekBar bar = new MyItemSeekBar(Robolectric.buildActivity(Activity.class).setup().get(), null);
        bar.setInScrollingContainer(true);
        // A one-pixel move is shorter than the touch slop, so inside a scrolling container the bar
        // does not become pressed.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 50, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 51, 0));
        assertFalse(bar.isPressed());
    }

    @Test
    public void repeatingImageViewFromAttributesLongClicksAndEndsOnACancelledTouch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RepeatingImageView view = new RepeatingImageView(activity, null);
        activity.setContentView(view);
        assertTrue(view.isLongClickable());
        List<Integer> counts = new ArrayList<>();
        // The listener records each repeat count, with 260 ms between repeats.
        view.setRepeatListener((v, duration, count) -> counts.add(count), 260L);
        view.performLongClick();
        ShadowLooper.idleMainLooper();
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        // The long click reports count 0, and the cancelled touch ends the repeat with -1.
        assertEquals(List.of(0, -1), counts);
    }
}
