/*
 * Shows a full-screen lock screen over the keyguard with the clock, the date, the current track
 * and playback buttons. onCreate binds the views, applies the color and album-background settings,
 * binds the music service through AlbumArtUtils and builds the date formats. It then registers
 * screenReceiver and a preference listener, and onDestroy removes both again. The buttons act on
 * musicPlayer and request a new blurred album background through scheduleBackgroundRefresh, which
 * collapses quick repeats into one load. onResume refreshes the clock and track text, and reloads
 * the background only when the track id differs from lastSongId.
 */
package kx.music.equalizer.player.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.BlurTransformation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.player.PlayerSettings2;

import kx.music.equalizer.player.AlbumArtUtils;
import kx.music.equalizer.player.MusicPlayer;
import kx.music.equalizer.player.MusicService;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.util.ActivityObserver;
import kx.music.equalizer.player.util.ActivityRegistry;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.view.SildingFinishLayout;

/**
 * Acts as click listener for the four buttons, touch listener for the unlock button and listener
 * for changes to the default shared preferences.
 */
@SuppressLint({"SimpleDateFormat", "NewApi"})
public class LockScreenActivity extends Activity implements
		View.OnClickListener, View.OnTouchListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	ImageView playButton;
	private ImageView nextButton;
	private ImageView prevButton;
	private ImageView unlockButton;

	private ImageView albumImage;
	private ImageView albumFaceImage;

	private TextView timeText;
	private TextView titleText;
	private TextView artistText;
	private TextView dayText;
	private TextView songTimeText;

	private SildingFinishLayout slidingLayout;

	/** 记录当前是否是反色模式. */
	private  boolean invertColor;
	/** 记录当前是否是专辑背景. */
	private  boolean showAlbum;
	/** Defines the date display format. */
	DateFormat dateFormat;
	// System time format, which follows the device's 12- or 24-hour setting.
	DateFormat timeFormat;
	/** Current calendar. */
	private Calendar calendar;

	// Created in onCreate on the UI thread. It carries the delayed background refresh and is
	// cleared in onDestroy.
	private Handler handler;

	private boolean is24Hour;
	// Format to display the weekday.
	private SimpleDateFormat weekFormat;

	// Playback controller; the buttons do nothing while it is null, and onDestroy clears it.
	MusicPlayer musicPlayer;

	// Handle returned by AlbumArtUtils.bind and passed back to unbind in onDestroy.
	private AlbumArtUtils.ServiceBinding serviceBinding;
	// Set true by onResume. While it is false, scheduleBackgroundRefresh ignores requests and
	// onResume runs its refresh pass.
	boolean screenOn;

	// Audio id seen by the last onResume refresh, starting at 0.
	long lastSongId;

	private ServiceConnection serviceConnection = new MusicServiceConnection(this);

	// Posted by scheduleBackgroundRefresh. A single instance is kept so that removeCallbacks can
	// cancel a pending run.
	private Runnable refreshBitmapTask = () -> {
        Logger.log("", "## real getBitmap...");
        loadAlbumBackground();
    };

	// Registered in registerReceivers and unregistered in onDestroy.
	BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);

	private void registerReceivers() {
		// Listens for the exit and button-update actions, screen on and off, the once-a-minute
		// time tick and track metadata changes.
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("kx.music.equalizer.player.exitlockscreen");
		localIntentFilter.addAction("kx.music.equalizer.player.updateLockScreenButton");
		localIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		localIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		localIntentFilter.addAction(Intent.ACTION_TIME_TICK);
		localIntentFilter.addAction(MusicService.META_CHANGED);
		try {
			// From Android 14 on, a receiver of the program's own broadcasts must say it is not exported.
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(screenReceiver, localIntentFilter, RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(screenReceiver, localIntentFilter);
			}
		} catch (Throwable e) {
			// A failed registration is only logged; the screen still opens.
			Logger.log("", "Error##" + e.getMessage());
		}
	}

	// Debounces background loads. Each call cancels any pending refreshBitmapTask and posts it
	// again 300 ms later, so three next taps 100 ms apart give one load, 300 ms after the last
	// tap. Nothing is posted while screenOn is false or before handler exists.
	final void scheduleBackgroundRefresh() {

		Logger.log("", "##want to getBitmap");
		if (!screenOn) return;
		if (handler != null) {

			handler.removeCallbacks(refreshBitmapTask);
			handler.postDelayed(refreshBitmapTask, 300);
		}
	}

	// Builds the art address from the current artist and album and lets Glide load it into
	// albumImage with a blur of radius 5. lock_screen_bg is shown while loading and on error, and
	// dontAnimate drops the fade-in.
	private void loadAlbumBackground() {
		try {
			// Without a bound player there is nothing to look up, and the current image stays.
			if (musicPlayer != null) {
				String url = AlbumArtUtils.getAlbumArtUrl(musicPlayer.getArtistName(),
						musicPlayer.getAlbumName()).toString();
				Glide.with(this).load(url)
						.placeholder(R.drawable.lock_screen_bg)
						.error(R.drawable.lock_screen_bg)
						.centerCrop().apply(RequestOptions.bitmapTransform(new BlurTransformation(5)))
						.dontAnimate().into(albumImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError raised here is logged instead of ending the activity.
			Logger.log("LockScreenActivity", "#getBitmap 内存溢出#" + e.getMessage());
		}
	}

	// Reads the time once into calendar and shows it with timeFormat. The day line is the long
	// date, a space and the short weekday, such as "Mon" in an English locale. The track text is
	// refreshed as well.
	final void refreshClock() {
		// Use a time formatter to update the text representing the time.
		calendar = Calendar.getInstance();
		if (is24Hour) {
			timeText.setText(timeFormat.format(calendar.getTime()));
		} else {
			timeText.setText(timeFormat.format(calendar.getTime()));
		}
		dayText.setText(dateFormat.format(calendar.getTime()) + " "
				+ weekFormat.format(calendar.getTime()));

		refreshSongInfo();
	}

	// Shows the play icon when there is no player or it is not playing, and the pause icon while
	// it plays. Any error, including a failed remote call, is swallowed.
	final void updatePlayButton() {
		try {
			if (musicPlayer == null || !musicPlayer.isPlaying()
					|| playButton == null) {
				playButton.setImageResource(R.drawable.button_lock_play);
			} else {
				playButton.setImageResource(R.drawable.button_lock_pause);
			}
		} catch (Throwable e) {
		}
	}

	// From KitKat on, immersive sticky mode keeps the navigation bar hidden and lets it reappear
	// only briefly after a swipe. Earlier versions use low profile instead, and the bar returns on
	// the next touch.
	public void hideSystemUi() {
		int uiOptions;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		}
	}

	// Reads title and artist from the static MusicService.instance, not from musicPlayer, so it
	// does not depend on the binding. Nothing changes when no service instance exists.
	public void refreshSongInfo() {
		try {
			if (MusicService.instance != null) {
				titleText.setText(MusicService.instance.getTitle());
				artistText.setText(MusicService.instance.getArtist());
			}
		} catch (Exception e) {
			Logger.log("测试", "异常--" + LockScreenActivity.class.getSimpleName() + " " + e.getMessage());
		} catch (OutOfMemoryError e) {
			Logger.log("测试", "异常--" + LockScreenActivity.class.getSimpleName() + " " + e.getMessage());
		}

	}

	@Override
	public void onAttachedToWindow() {
		// Passing the two flags as both value and mask changes only those bits: the window shows
		// above the keyguard and asks for the keyguard to be dismissed.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	@Override
	public void onClick(View v) {
		// Play toggles between pause and play and updates its icon at once.
		if (v == playButton) {
			try {
				if (musicPlayer != null) {
					if (musicPlayer.isPlaying()) {
						musicPlayer.pause();
					} else {
						musicPlayer.play();
					}
					updatePlayButton();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else if (v == nextButton) {
			if (musicPlayer == null)
				return;
			// A failed remote call is ignored, and the broadcast and background refresh still
			// follow.
			try {
				musicPlayer.next();
			} catch (RemoteException e) {
			}
			try {
				// screenReceiver is registered for this update action; the background reload is
				// debounced by scheduleBackgroundRefresh.
				sendBroadcast(new Intent("kx.music.equalizer.player.updateLockScreenButton"));
				scheduleBackgroundRefresh();
			} catch (Throwable e) {
				Logger.log("", "Error##" + e.getMessage());
			}
		} else if (v == prevButton) {
			if (musicPlayer == null)
				return;
			try {
				musicPlayer.prev();
			} catch (RemoteException e) {
			}
			sendBroadcast(new Intent("kx.music.equalizer.player.updateLockScreenButton"));
			scheduleBackgroundRefresh();

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature comes before setContentView, as window features require.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		hideSystemUi();
		ActivityRegistry.register(this);
		ActivityObserver.register(this);
		Logger.log("", "##onCreate");
		try {
			setContentView(R.layout.lockscreen);
			getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
		} catch (Throwable e) {
			Logger.log("测试", "异常##" + LockScreenActivity.class.getSimpleName() + "#onCreate#" + e.getMessage());
			// finish() does not return from onCreate; the steps below still run.
			finish();
		}

		playButton = findViewById(R.id.play_btn);
		nextButton = findViewById(R.id.next_btn);
		prevButton = findViewById(R.id.pre_btn);
		unlockButton = findViewById(R.id.unlock_btn);
		albumImage = findViewById(R.id.album_img);
		albumFaceImage = findViewById(R.id.album_img_face);

		timeText = findViewById(R.id.time);
		titleText = findViewById(R.id.title);
		dayText = findViewById(R.id.day);
		songTimeText = findViewById(R.id.songtime);
		artistText = findViewById(R.id.artist);
		slidingLayout = findViewById(R.id.lockscreen_sfl);

		try {
			playButton.setOnClickListener(this);
			nextButton.setOnClickListener(this);
			prevButton.setOnClickListener(this);
			unlockButton.setOnClickListener(this);
			unlockButton.setOnTouchListener(this);
			unlockButton.setImageResource(R.drawable.lock_screen_tips);
			slidingLayout.setOnSildingFinishListener(new SlideFinishListener());

			// In inverted mode all five text views are black, otherwise white;
			// onSharedPreferenceChanged repeats this when the setting changes.
			invertColor = PreferenceManager
					.getDefaultSharedPreferences(this).getBoolean(
							"lockscreen_inverted_color", false);

			// At start the album flag comes from PlayerSettings2; later changes arrive through the
			// lockscreen_album preference key.
			showAlbum = PlayerSettings2.getInstance().isLockscreenAlbum();

			if (showAlbum) {
				albumFaceImage.setVisibility(View.VISIBLE);
				albumImage.setVisibility(View.VISIBLE);
			} else {
				albumFaceImage.setVisibility(View.GONE);
				albumImage.setVisibility(View.GONE);
			}

			if (invertColor) {
				timeText.setTextColor(Color.BLACK);
				dayText.setTextColor(Color.BLACK);
				titleText.setTextColor(Color.BLACK);
				artistText.setTextColor(Color.BLACK);
				songTimeText.setTextColor(Color.BLACK);
			} else {
				timeText.setTextColor(Color.WHITE);
				dayText.setTextColor(Color.WHITE);
				titleText.setTextColor(Color.WHITE);
				artistText.setTextColor(Color.WHITE);
				songTimeText.setTextColor(Color.WHITE);
			}
		} catch (Throwable e) {
			Logger.log("", "Error##" + e.getMessage());
		}
		// The unlock hint drawable is started as a frame animation. If it is not an
		// AnimationDrawable the cast throws, and the error is only logged.
		try {
			// new Handler() binds to the looper of the calling thread, here the UI thread.
			handler = new Handler();
			serviceBinding = AlbumArtUtils.bind(this, serviceConnection);

			((AnimationDrawable) unlockButton.getDrawable()).start();
		} catch (Throwable e) {
			Logger.log("", "Error##" + e.getMessage());
		}
		try {
			// Date and time formats follow the device settings. MM/dd/yyyy is used only if no long
			// date format comes back.
			dateFormat = android.text.format.DateFormat.getLongDateFormat(this);
			timeFormat = android.text.format.DateFormat.getTimeFormat(this);
			if (dateFormat == null) {
				dateFormat = new SimpleDateFormat("MM/dd/yyyy");
			}
			is24Hour = android.text.format.DateFormat.is24HourFormat(this);
			// "E" gives the abbreviated weekday name in the default locale.
			weekFormat = new SimpleDateFormat("E");

		} catch (Throwable e) {
			Logger.log("", "Error##" + e.getMessage());
		}

		// The receiver and the preference listener are registered last, after the views and
		// formats they update exist.
		registerReceivers();
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		// Undoes what onCreate set up: the player reference, the preference listener, the service
		// binding and the receiver. It then drops every pending callback so refreshBitmapTask
		// cannot run on a destroyed activity.
		musicPlayer = null;
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		AlbumArtUtils.unbind(serviceBinding);
		unregisterReceiver(screenReceiver);
		if (handler != null) {

			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu and back are consumed so they cannot leave the lock screen, and home finishes it;
		// other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// The refresh pass runs only while screenOn is false and then sets it. With no service
			// the id is 0, so from the starting lastSongId of 0 nothing reloads; a new id such as
			// 42 replaces lastSongId and reloads the text and background.
			if (!screenOn) {
				Logger.log("", "##onResume 必须保证开屏");
				screenOn = true;
				refreshClock();

				long currentId;
				if (MusicService.instance == null) {
					currentId = 0L;
				} else {
					currentId = MusicService.instance.getAudioId();
				}

				if (currentId != lastSongId) {
					lastSongId = currentId;
					refreshSongInfo();
					scheduleBackgroundRefresh();
				}
			}
		} catch (Throwable e) {
			Logger.log("", "Error##" + e.getMessage());
			// Any failure while resuming closes the lock screen.
			finish();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {

		// The sharedPrefs argument is not read; values are read again from the default
		// preferences.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		if ("lockscreen_inverted_color".equals(key)) {
			invertColor = preferences.getBoolean("lockscreen_inverted_color", false);
			if (invertColor) {
				timeText.setTextColor(Color.BLACK);
				dayText.setTextColor(Color.BLACK);
				titleText.setTextColor(Color.BLACK);
				artistText.setTextColor(Color.BLACK);
				songTimeText.setTextColor(Color.BLACK);
			} else {
				timeText.setTextColor(Color.WHITE);
				dayText.setTextColor(Color.WHITE);
				titleText.setTextColor(Color.WHITE);
				artistText.setTextColor(Color.WHITE);
				songTimeText.setTextColor(Color.WHITE);
			}
		} else if ("lockscreen_album".equals(key)) {
			// Here the album flag defaults to true, and both album views follow it.
			showAlbum = PreferenceManager
					.getDefaultSharedPreferences(this).getBoolean(
							"lockscreen_album", true);
			if (showAlbum) {
				albumFaceImage.setVisibility(View.VISIBLE);
				albumImage.setVisibility(View.VISIBLE);
			} else {
				albumFaceImage.setVisibility(View.GONE);
				albumImage.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == unlockButton) {
			// On touch down: a short two-step vibration pattern that does not repeat (-1).
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{30L, 10L},-1);
			}
		}
		// Returning false leaves the event unconsumed, so the unlock button's click handling still
		// runs.
		return false ;
	}

	// Sliding the layout to its end closes the lock screen.
	private final class SlideFinishListener implements SildingFinishLayout.SildingFinishListener {
		@Override
		public void onSlideFinish() {
			finish();
		}

		@Override
		public void onSlideCancel() {
			// The layout has slid the content back; the lock screen stays.
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The bars are hidden again each time the window regains focus.
		if (hasFocus) {
			hideSystemUi();
		}
	}
}
