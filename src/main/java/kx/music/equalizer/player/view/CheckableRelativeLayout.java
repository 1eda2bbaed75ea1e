/*
 * Relative layout that carries a checked flag and exposes it as the platform checked drawable
 * state, so state-list drawables on it react when setChecked or toggle flips the flag.
 */
package kx.music.equalizer.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/** 一个可进行checked(一般用于checked的控件被点击后)的RelativeLayout */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

	private boolean checked;

	private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is requested so CHECKED_STATE has room when it is merged in.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE);
		}
		return drawableState;
	}

	@Override
	public void setChecked(boolean b) {
		// The drawable state is rebuilt only when the value really changes.
		if (checked != b) {
			checked = b;
			refreshDrawableState();
		}
	}

	@Override
	public void toggle() {
		this.setChecked(!checked);
	}
}
