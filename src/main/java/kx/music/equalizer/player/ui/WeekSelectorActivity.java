/*
 * Lets the user pick a number of weeks from a vertical spinner in a title-less, content-sized
 * window. The initial pick comes from the "numweeks" preference, default 2, converted to a
 * zero-based spinner index, or from saved state after recreation. The Set and Cancel buttons each
 * get their own listener object, and saved state keeps the spinner's current index.
 */
package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;

import kx.music.equalizer.player.MusicUtils;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.view.VerticalTextSpinner;

public class WeekSelectorActivity extends Activity {
	
	VerticalTextSpinner weekSpinner;

	private View.OnClickListener clickListener = new WeekClickListener(this);

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weekpicker);
		// Shrinks the window to its content so it appears as a small dialog rather than full
		// screen.
		getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		weekSpinner = findViewById(R.id.weeks);
		weekSpinner.setItems(getResources().getStringArray(R.array.weeklist));
		weekSpinner.setWrapAround(false);
		weekSpinner.setScrollInterval(200L);
		// The preference stores a count and the spinner takes an index: the default 2 becomes
		// position 1. Saved state already holds an index, so only its fallback subtracts one.
		int numweeks = MusicUtils.getIntPreference(this, "numweeks", 2);
		if (icicle != null) {
			numweeks = icicle.getInt("numweeks", numweeks-1);
		} else {
			numweeks -= 1;
		}		
		weekSpinner.setSelectedPos(numweeks);
		
		
		findViewById(R.id.set).setOnClickListener(clickListener);
		Button btn = findViewById(R.id.cancel);
	
										
		btn.setOnClickListener(new CancelClickListener(this));


	}

	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outcicle) {
		// Stores the spinner index, not the week count, which is why onCreate doesn't decrement a
		// restored value.
		outcicle.putInt("numweeks", weekSpinner.getCurrentSelectedPos());
	}
	
}
