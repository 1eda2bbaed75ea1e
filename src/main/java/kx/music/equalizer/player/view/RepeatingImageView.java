/*
 * Image button that reports repeated presses while it is held. A long click by touch or key stamps
 * the start time, resets the count and posts the repeater runnable. Releasing or cancelling
 * removes the runnable and sends one final report. Reports go through dispatchRepeat to the
 * listener set by setRepeatListener, with the held time in ms and a running count.
 */
package kx.music.equalizer.player.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class RepeatingImageView extends ImageView {

	private long pressStartTime;
	
	private int repeatCount;
	
	private RepeatListener listener;
	
	long intervalMillis = 500L;
	
	/**
	 * The runnable is only created here; it is posted on long click and removed when the key or
	 * touch is released or the touch is cancelled.
	 */
	private Runnable repeater = new RepeatRunnable(this);

	public RepeatingImageView(Context context) {
		super(context);
	}

	public RepeatingImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RepeatingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Being focusable lets the D-pad and enter keys reach onKeyDown and onKeyUp, and being
		// long-clickable lets a hold trigger performLongClick.
		setFocusable(true);
		setLongClickable(true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			super.onKeyDown(keyCode, event);
			
			// Center and enter are always reported as handled, even though super runs first.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			removeCallbacks(repeater);
			// pressStartTime is nonzero only after a long click, so a short press sends no final
			// report.
			if (pressStartTime != 0) {
				dispatchRepeat(true);
				pressStartTime = 0L;
			}
			break;
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			removeCallbacks(repeater);
			if (pressStartTime != 0) {
				dispatchRepeat(true);
				pressStartTime = 0;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	public boolean performLongClick() {
		pressStartTime = SystemClock.elapsedRealtime();
		repeatCount = 0;
		post(repeater);
		return true;
	}

	public void setRepeatListener(RepeatListener listener, long intervalMillis) {
		this.listener = listener;
		this.intervalMillis = intervalMillis;
	}
	
	public static interface RepeatListener {
		void onRepeat(View view, long duration, int repeatCount);
	}
	
	final void dispatchRepeat(boolean completed) {
		long now = SystemClock.elapsedRealtime();
		if (listener != null) {
			// Final reports carry -1; otherwise the count is post-incremented, so the first repeat
			// reports 0 and the next reports 1.
			listener.onRepeat(this, now - pressStartTime,
					completed ? -1 : repeatCount++);
		}
	}
}
