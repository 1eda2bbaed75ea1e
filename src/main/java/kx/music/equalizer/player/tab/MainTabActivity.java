/*
 * Runs the player's main screen: five embedded browser activities shown one at a time as tabs, and
 * a sliding panel with transport buttons, a progress bar, equalizer, reverb, pan and volume
 * controls, a visualizer and a blurred album-art background. onCreate binds to the playback
 * service through AlbumArtUtils.bindToService, then finds views, attaches listeners, sets the
 * initial state, builds the tabs and registers receivers, in that order. Methods that use mService
 * return early or use a fallback while it is null. Track changes post LOAD_ALBUM_ART requests to a
 * handler on a low-priority worker looper, which hands the decoded cover back to uiHandler as
 * UPDATE_COVER_ON_UI. Progress refresh runs as a self-scheduling chain: refreshProgress returns
 * the delay, and scheduleProgressRefresh queues a single REFRESH message that is skipped while the
 * activity is stopped.
 */
package kx.music.equalizer.player.tab;

import android.os.Build;
import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.audiofx.PresetReverb;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.umeng.analytics.MobclickAgent;
import vendor.core.app.runtime.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import app.player.PlayerSettings2;
import common.audio.equalizer.model.EqualizerPreset;
import common.audio.equalizer.preset.PresetManager;
import kx.music.equalizer.player.AlbumArtUtils;
import kx.music.equalizer.player.MusicPlayer;
import kx.music.equalizer.player.MusicService;
import kx.music.equalizer.player.MyApplication;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.adapter.PresetListAdapter;
import kx.music.equalizer.player.preset.DefaultPresetManager;
import kx.music.equalizer.player.sliding.SlidingLeftPanelLayout;
import kx.music.equalizer.player.ui.AlbumRecyclerActivity;
import kx.music.equalizer.player.ui.ArtistAlbumRecyclerActivity;
import kx.music.equalizer.player.ui.DeleteItemsActivity;
import kx.music.equalizer.player.ui.FolderBrowserRecyclerActivity;
import kx.music.equalizer.player.ui.PlaylistBrowserRecyclerActivity;
import kx.music.equalizer.player.ui.PlaylistCreateActivity;
import kx.music.equalizer.player.ui.TrackBrowserRecyclerActivity;
import kx.music.equalizer.player.util.BitmapUtil;
import kx.music.equalizer.player.util.AppChecks;
import kx.music.equalizer.player.util.Logger;
import kx.music.equalizer.player.util.ShareUtils;
import kx.music.equalizer.player.view.MySeekBar;
import kx.music.equalizer.player.view.RepeatingImageView;
import kx.music.equalizer.player.visualizer.BarGraphRndererStudio;
import kx.music.equalizer.player.visualizer.CircleRenderer;
import kx.music.equalizer.player.visualizer.FadeOutRenderer;
import kx.music.equalizer.player.visualizer.LineRenderer;
import kx.music.equalizer.player.visualizer.VisualizerView;
import net.fenvaro.android.xmlparser.AppList;

/**
 * Abstract, so only a subclass is launched; the listener and receiver objects below are separate
 * classes that receive this activity and work through its package-private fields and methods.
 */
@SuppressLint("HandlerLeak")
public abstract class MainTabActivity extends ActivityGroup implements
		AlbumArtUtils.BulkActionListener {

	/**
	 * Set by updateTabHighlight to the selected tab's label just before it broadcasts the
	 * updatehometile action, so a receiver reading it sees the new value.
	 */
	public static String currentTitle = "";
	public static String tabTitleBackup;
	/**
	 * Started in setupInitialState only when the isShowDragtips preference is false; static, so it
	 * is shared by every instance of the activity.
	 */
	static AnimationDrawable lockTipsAnimation;
	static AnimationDrawable animation;
	VisualizerView mVisualizerView;
	Vibrator vibrator;

	/**
	 * Decided once in onCreate from AppList.isAdsDisabled; when true no AdView is created and
	 * mAdView stays null.
	 */
	private boolean mAdsDisabled = false;
	/**
	 * Binder proxy for the playback service, set to null again in onDestroy before unbinding; each
	 * call through it can throw RemoteException, which the methods here catch.
	 */
	MusicPlayer mService = null;
	/**
	 * Index into tabViews and into updateTabHighlight's cases, read from the "menu_view_index"
	 * preference in onCreate and written back in onDestroy.
	 */
	public static int currentTab = 0;
	private AdView mAdView;
	ImageView mEffectButton;
	TextView tv1View;
	TextView tv2View;
	TextView tv3View;
	private TextView mPresetRightView;
	TextView tv4View;

	SlidingLeftPanelLayout mSlidingLayout;
	private View mSlidingHeader;
	TextView tv5View;
	/**
	 * Decides in showPresetPopup whether the save-user button is visible.
	 */
	boolean userPresetMode = false;
	boolean presetChanged = false;

	private TextView titleView;
	ImageView mArtwork;
	private ImageView searchButton;
	/**
	 * True once a held D-pad key has produced a second repeat; onKeyUp uses it to tell a long seek
	 * from a short press.
	 */
	private boolean seeking = false;
	/**
	 * Position in ms when a D-pad seek key first went down; set to -1 after a long seek ends so
	 * the release is not treated as a short press.
	 */
	private long seekStartPosition = 0L;
	/**
	 * Seek distance last actually sent to the service, so rewind and fastForward send a new seek
	 * only after the distance grows by more than 250 ms.
	 */
	long lastSeekStep;
	/**
	 * Track length in ms, set in updateTrackInfo; refreshProgress shows "--:--" while it is not
	 * positive.
	 */
	long mDuration;
	/**
	 * When 0 or more, refreshProgress shows this position instead of asking the service, so the
	 * bar follows a held seek key before the service has caught up.
	 */
	long mPosOverride = -1L;
	boolean mFromTouch = false;
	boolean seekPending = false;

	TextView homeText;
	private ImageView settingsButton;
	ImageView sleepTimerButton;

	int lastEqIndex;
	int lastEqValue;
	int lastEqStep;
	int lastEqDelta;
	short reverbPreset;

	int[][] mPresetBandValues = { { 300, 0, 0, 0, 300 },
			{ 500, 300, -200, 400, 400 }, { 600, 0, 200, -200, 100 },
			{ 0, 0, 0, 0, 0 }, { 200, 0, 0, 200, -100 },
			{ 400, 100, 900, 300, 0 }, { 500, 300, 0, 100, 300 },
			{ 400, 200, -200, 200, 500 }, { -100, 200, 500, 100, -200 },
			{ 500, 300, -100, 300, 500 }, { 1200, 200, -400, 400, 600 },
			{ 600, 0, 0, -900, 500 }, { 800, 500, -200, 0, 0 },
			{ 200, 400, 200, 600, 500 }, { 600, 0, 300, 100, 600 },
			{ -600, 200, 600, 400, -500 }, { 600, 0, 400, 200, -900 } };
	private ImageView shuffleButton;

	private ImageView randomButton;

	private RepeatingImageView backButton;

	private ImageView playButton;

	private RepeatingImageView nextButton;

	private ImageView loopButton;

	private TextView lHRTextView;

	private TextView mHRTextView;

	private TextView lRRTextView;

	private TextView mRRTextView;

	private TextView sRRTextView;

	private TextView totalTimeView;

	private TextView currentTimeView;

	private SeekBar progressBar;

	SeekBar panSeekBar;
	TextView presetNameView;
	MySeekBar bassBar;
	MySeekBar band1Bar;
	MySeekBar band2Bar;
	MySeekBar band3Bar;
	MySeekBar band4Bar;
	MySeekBar band5Bar;
	MySeekBar band6Bar;
	MySeekBar volumeBar;

	PresetManager presetManager;
	List<EqualizerPreset> presets;

	View popupAnchor;
	PopupWindow presetPopup;

	ListView presetListView;
	ImageView saveUserButton;

	AlbumArtUtils.ServiceBinding serviceToken;
	AlbumArtUtils.ServiceBinding bindToken;

	/**
	 * True only on devices whose configuration reports D-pad navigation; without it
	 * isControlFocused is always false and the D-pad keys keep their default focus behaviour.
	 */
	private boolean hasDpadNavigation;
	private AlbumArtWorker albumArtWorker;
	private AlbumArtHandler albumArtHandler;

	private boolean inBackground;
	/**
	 * One Toast object kept for the activity; showToast replaces its text on each call instead of
	 * making a new one.
	 */
	private Toast toast;
	/**
	 * 0 makes grid keys nudge the position, 1 makes the top grid row seek by tenths;
	 * setupInitialState starts at 1 and the slash key switches between them.
	 */
	private int navMode;
	/**
	 * Column and row of the previous grid key, compared in nudgePositionByKey to choose a
	 * direction; a key outside the grid resets both to -1.
	 */
	private int lastKeyColumn;
	private int lastKeyRow;
	// Keyboard rows QWERTYUIOP, ASDFGHJKL+DEL, ZXCVBNM,.+ENTER
	private final int[][] grid = new int[][] {
			{ 45, 51, 33, 46, 48, 53, 49, 37, 43, 44 },
			{ 29, 47, 32, 34, 35, 36, 38, 39, 40, 67 },
			{ 54, 52, 31, 50, 30, 42, 41, 55, 56, 66 } };
	private TextView allSongsTab;
	private TextView artistTab;
	private TextView albumTab;
	private TextView folderTab;
	private TextView playlistTab;
	FrameLayout slideView;
	/**
	 * Decor views of the five embedded browser activities, filled by setupTabs in the order
	 * indexed by currentTab.
	 */
	ArrayList<View> tabViews;
	SharedPreferences mPrefs;
	/**
	 * Open count read from the "opentimes" preference in onCreate; the back-key exit stores it
	 * plus one.
	 */
	private int openTimes;

	int[] bandLevels = new int[5];
	// MusicService.getEqualizer switches the effects on as it makes them; findViews takes a
	// running service's state.
	boolean equalizerEnabled = true;
	ImageView dragTips;
	ImageView dragTips1;
	/**
	 * Read from the isShowDragtips preference; while false, setupInitialState shows the animated
	 * drag tip.
	 */
	boolean showDragTips;

	/**
	 * A non-null view means a user tap, which advances the shared index through 0..3 and wraps;
	 * null (as from onResume) rebuilds the current style without advancing. Because the index
	 * increments first and then takes the remainder, a tap at index 3 gives 4 % 4 = 0 and returns
	 * to the bar graph. Each case clears the renderers first, so only one style is drawn at a
	 * time. The index is a static field of MusicService, so the choice outlives this activity
	 * instance.
	 */
	public void changeVisualizer(View v) {
		if (v != null) {
			MusicService.visualizerIndex = ++MusicService.visualizerIndex % 4;
		}
		switch (MusicService.visualizerIndex) {
		case 0:
			mVisualizerView.clearRenderers();
			setupBarVisualizer();
			break;
		case 1:
			mVisualizerView.clearRenderers();
			setupCircleVisualizer();
			break;
		case 2:
			mVisualizerView.clearRenderers();
			setupFireVisualizer();
			break;
		case 3:
			mVisualizerView.clearRenderers();
			setupWaveVisualizer();
			break;
		default:
			break;
		}
	}

	/**
	 * Bar-graph renderer with a thin solid blue stroke.
	 */
	private void setupBarVisualizer() {
		Paint p = new Paint();
		p.setStrokeWidth(2);
		p.setAntiAlias(true);
		p.setColor(Color.rgb(0, 138, 252));
		BarGraphRndererStudio barGraphRndererBbottom = new BarGraphRndererStudio(2, p, false);
		mVisualizerView.addRenderer(barGraphRndererBbottom);
	}

	/**
	 * Circle renderer; the LIGHTEN transfer mode keeps the lighter of the drawn and existing
	 * pixels, so overlapping strokes brighten instead of painting over each other.
	 */
	private void setupCircleVisualizer() {
		Paint p = new Paint();
		p.setStrokeWidth(8f);
		p.setAntiAlias(true);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		p.setColor(Color.argb(255, 222, 92, 143));
		CircleRenderer circleRenderer = new CircleRenderer(p, 32, true);
		mVisualizerView.addRenderer(circleRenderer);
	}

	/**
	 * Line (waveform) renderer using the same pink as the circle style.
	 */
	private void setupWaveVisualizer() {
		Paint p = new Paint();
		p.setStrokeWidth(3f);
		p.setAntiAlias(true);
		p.setColor(Color.argb(255, 222, 92, 143));
		LineRenderer lineRenderer = new LineRenderer(p, true);
		mVisualizerView.addRenderer(lineRenderer);
	}

	/**
	 * Fade-out renderer with two paints: a translucent thin base stroke (alpha 88) and a wider,
	 * mostly opaque white flash stroke (alpha 188).
	 */
	private void setupFireVisualizer() {
		Paint paint = new Paint();
		paint.setStrokeWidth(1f);
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(88, 0, 128, 255));

		Paint lineFlashPaint = new Paint();
		lineFlashPaint.setStrokeWidth(5f);
		lineFlashPaint.setAntiAlias(true);
		lineFlashPaint.setColor(Color.argb(188, 255, 255, 255));
		FadeOutRenderer fadeRednerer = new FadeOutRenderer(paint,
				lineFlashPaint, true);
		mVisualizerView.addRenderer(fadeRednerer);
	}

	/**
	 * Each listener below is its own class built with a reference to this activity; they are
	 * created during field initialisation but attached to views only in bindListeners.
	 */
	BroadcastReceiver trackReceiver = new TrackActionReceiver(this);

	private SeekBar.OnSeekBarChangeListener seekBarListener = new ProgressSeekBarListener(this);

	private View.OnClickListener mVisualizerListener = new VisualizerClickListener(this);

	private View.OnClickListener randomClickListener = new RandomClickListener(this);

	private View.OnClickListener presetClickListener = new PresetClickListener(this);

	private View.OnClickListener loopClickListener = new LoopClickListener(this);

	private View.OnClickListener playClickListener = new PlayClickListener(this);

	private View.OnClickListener backClickListener = new BackClickListener(this);

	private View.OnClickListener nextClickListener = new NextClickListener(this);

	private RepeatingImageView.RepeatListener mPrevListener = new PrevRepeatListener(this);

	private RepeatingImageView.RepeatListener mNextListener = new NextRepeatListener(this);

	/**
	 * Passed to AlbumArtUtils.bindToService in onCreate; the returned bindToken is released in
	 * onDestroy.
	 */
	private ServiceConnection mConnection = new PlaybackServiceConnection(this);

	ServiceConnection auxConnection = new AuxServiceConnection(this);

	/**
	 * Worker thread with its own Looper
	 */
	private static class AlbumArtWorker implements Runnable {
		/**
		 * Guards the hand-off of looper from the new thread to the constructing thread.
		 */
		private final Object lock = new Object();
		private Looper looper;

		/**
		 * Starts the thread at the lowest priority, then blocks until run has published its
		 * Looper, so getLooper never returns null once the constructor returns. The wait sits in a
		 * loop so a spurious wake-up or an ignored interrupt just waits again.
		 */
		AlbumArtWorker(String name) {
			Thread t = new Thread(null, this, name);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
			synchronized (lock) {
				while (looper == null) {
					try {
						lock.wait();
					} catch (InterruptedException ignored) {
					}
				}
			}
		}

		public Looper getLooper() {
			return looper;
		}

		/**
		 * Ends Looper.loop in run, letting the worker thread finish; onDestroy calls it.
		 */
		public void quitLooper() {
			looper.quit();
		}

		@Override
		public void run() {
			synchronized (lock) {
				// Preparing the looper and notifying inside the same lock means the constructor
				// cannot miss the notify between its null check and its wait.
				Looper.prepare();
				looper = Looper.myLooper();
				lock.notifyAll();
			}
			// Runs outside the lock so the waiting constructor can take the lock and return;
			// blocks here until quitLooper is called.
			Looper.loop();
		}
	};

	/**
	 * Carries one album id and one song id to the art handler; -1 stands for no album or no song.
	 */
	private static class AlbumArtRequest {
		public long albumId;
		public long musicId;

		AlbumArtRequest(long album, long song) {
			albumId = album;
			musicId = song;
		}
	}

	public class AlbumArtHandler extends Handler {
		/**
		 * Album whose cover was last applied; starting at -1 means the first request always loads,
		 * and applyAlbumArt sets it to -1 after a fallback so the next request loads again.
		 */
		private long lastAlbumCoverId = -1;

		public AlbumArtHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			AlbumArtRequest task = (AlbumArtRequest) msg.obj;
			long albumId = task.albumId;
			long musicId = task.musicId;
			if (msg.what != LOAD_ALBUM_ART)
				return;

			// Loads only when the album changes or the id is negative. Example: two songs from
			// album 42 in a row load the cover once and skip the second request, while a stream
			// posting -1 always loads.
			if (lastAlbumCoverId != albumId || albumId < 0) {
				uiHandler.obtainMessage(UPDATE_COVER_ON_UI, null);
				// Drops any cover update still queued for the UI so an older cover cannot replace
				// the one about to be loaded.
				uiHandler.removeMessages(UPDATE_COVER_ON_UI);
				runOnUiThread(new AlbumArtLoadRunnable(this, albumId, musicId));
			}

		}

		/**
		 * With a bitmap, the background is that bitmap passed through zoomBitmap with 8 and then
		 * blurred. With null, it uses the song's own artwork instead and records album -1, so the
		 * next request for any album loads again. Only the newest UPDATE_COVER_ON_UI stays queued;
		 * when no background was produced nothing is posted, but lastAlbumCoverId is still
		 * updated.
		 */
		final void applyAlbumArt(Bitmap bitmap, long album, long song) {
			Bitmap bg;
			if (bitmap != null) {
				bg = BitmapUtil.applyBlur(BitmapUtil.zoomBitmap(bitmap, 8));
			} else {
				// Fall back to the artwork of the song itself
				bitmap = AlbumArtUtils.getArtwork(MainTabActivity.this,
						song, -1);
				bg = BitmapUtil.applyBlur(BitmapUtil.zoomBitmap(bitmap, 8));
				album = -1;
			}
			if (bg != null) {
				Message message = uiHandler.obtainMessage(
						UPDATE_COVER_ON_UI, bg);
				uiHandler.removeMessages(UPDATE_COVER_ON_UI);
				uiHandler.sendMessage(message);
			}
			lastAlbumCoverId = album;
		}
	}

	/**
	 * REFRESH is sent to uiHandler by scheduleProgressRefresh, QUIT by onCreate when binding fails
	 * and UPDATE_COVER_ON_UI by applyAlbumArt; LOAD_ALBUM_ART goes only to albumArtHandler, which
	 * ignores every other code.
	 */
	static final int UPDATE_COVER_ON_UI = 4;
	private static final int LOAD_ALBUM_ART = 3;
	static final int QUIT = 2;
	static final int REFRESH = 1;

	/**
	 * Registered in onCreate for the service's PLAYSTATE_CHANGED and META_CHANGED broadcasts and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver playStateReceiver = new PlayStateReceiver(this);

	/**
	 * ui handler
	 */
	final Handler uiHandler = new UiHandler(this);

	/**
	 * Built during field initialisation on the UI thread, so refreshRunnable runs on the UI
	 * thread; onCreate posts it once at the end.
	 */
	Handler mainHandler = new Handler();
	Runnable refreshRunnable = new TimerRefreshRunnable(this);

	/**
	 * Back is handled on release; its press and all other keys go to the superclass. Checks run in
	 * order: no layout yet, then an open panel is collapsed, then a BUActionType of -1 removes the
	 * overlay from slideView and resets the type to 0, then a type of 0 exits. Any other type
	 * consumes the release and does nothing else.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (mSlidingLayout == null) {
					return false;
				}

				if (mSlidingLayout.isPanelExpanded()) {
					mSlidingLayout.collapsePanel();
					return false;
				}
				if (AlbumArtUtils.BUActionType == -1) {
					Animation outAnimation = AnimationUtils.loadAnimation(this,
							R.anim.menu_out);
					if (popupAnchor != null) {
						popupAnchor.setAnimation(outAnimation);
						slideView.removeView(popupAnchor);
					}
					AlbumArtUtils.BUActionType = 0;
					return false;
				} else if (AlbumArtUtils.BUActionType == 0) {
					// Stops the service only when nothing is playing, so playback continues after
					// the screen closes; the open count is bumped before finish.
					try {
						if (mService != null && !mService.isPlaying()) {
							mService.exit();
						}
						SharedPreferences.Editor ed = mPrefs.edit();
						ed.putInt("opentimes", openTimes + 1);

						// apply writes the preference asynchronously, so finish is not held up by
						// disk I/O.
						ed.apply();
						finish();

						return true;
					} catch (RemoteException ex) {
						ex.printStackTrace();
						return true;
					}
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Zero animation resources suppress the transition animation when this screen opens.
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		// If loading the presets throws anything, the presets are reset to their defaults and
		// loaded again; if that also fails, presets stays null.
		try {
			presetManager = new DefaultPresetManager(this);
			presets = presetManager.loadPresets(this);
		} catch (Throwable e) {
			Logger.log("", "异常##" + e.getMessage());

			try {
				presetManager = new DefaultPresetManager(this);
				presetManager.resetPresets(this);
				presets = presetManager.loadPresets(this);
			} catch (Throwable e2) {
				Logger.log("", "异常##" + e2.getMessage());

			}

		}
		// Makes the hardware volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		// The worker must be built before the handler: its constructor blocks until the looper
		// exists, so the handler never receives a null Looper.
		albumArtWorker = new AlbumArtWorker("album art worker");
		albumArtHandler = new AlbumArtHandler(albumArtWorker.getLooper());
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		openTimes = mPrefs.getInt("opentimes", 0);
		setContentView(R.layout.tab_main_activity_layout);

		AppList.loadAppList(null, this, "V2/MediaAppList.xml");
		mAdsDisabled = AppList.isAdsDisabled(this, "2015-08-07 11:59:59");
		// Read before setupTabs, which uses it to choose which tab view to attach.
		currentTab = mPrefs.getInt("menu_view_index", 0);
		showDragTips = mPrefs.getBoolean("isShowDragtips", false);
		// A null token means the bind failed, so a QUIT message is queued instead.
		bindToken = AlbumArtUtils.bindToService(this, mConnection);
		if (bindToken == null) {
			// Binding to the service failed
			uiHandler.sendEmptyMessage(QUIT);
		}
		// findViews must come first, since bindListeners and setupInitialState dereference the
		// views it looks up; setupTabs then attaches the saved tab.
		findViews();
		bindListeners();
		setupInitialState();
		setupTabs();
		registerActionReceiver();
		inBackground = false;
		IntentFilter f = new IntentFilter();
		f.addAction(MusicService.PLAYSTATE_CHANGED);
		f.addAction(MusicService.META_CHANGED);
		// From Android 14 on, a receiver of the program's own broadcasts must say it is not exported.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(playStateReceiver, new IntentFilter(f), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(playStateReceiver, new IntentFilter(f));
		}

		// Skipped while mService is still null, so nothing here touches the service before it has
		// been set.
		if (mService != null) {
			updateTrackInfo();
			long nextRefresh = refreshProgress();
			scheduleProgressRefresh(nextRefresh);
		}

		// AdView ad for main menu
		if (!mAdsDisabled) {
			// The banner is built and loaded whenever ads are not disabled, but it is added to the
			// layout only when AppChecks.canShowAds allows; the listener receives the layout as
			// well.
			mAdView = new AdView(this);
			mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			mAdView.setAdSize(AdSize.BANNER);
			LinearLayout layout = findViewById(R.id.adview);
			if (AppChecks.canShowAds(this)) {
				layout.addView(mAdView);
			}
			AdRequest adRequest = new AdRequest.Builder().build();

			// Start loading the ad in the background.
			mAdView.loadAd(adRequest);
			mAdView.setAdListener(new BannerAdListener(this, layout));
		}

		// Starts the timer refresh chain once per creation.
		mainHandler.post(refreshRunnable);
	}

	/**
	 * Dismissing the popup first avoids leaking its window when the activity goes away. The worker
	 * looper is quit, the visualizer released, and both receivers registered in onCreate are
	 * unregistered. The current tab is saved for the next onCreate, and mService is cleared before
	 * unbinding so any later call sees no service and returns early.
	 */
	@Override
	public void onDestroy() {
		if (presetPopup != null) {
			presetPopup.dismiss();
		}
		albumArtWorker.quitLooper();
		mVisualizerView.release();
		unregisterReceiver(playStateReceiver);
		unregisterReceiver(trackReceiver);
		mPrefs.edit().putInt("menu_view_index",
				currentTab).apply();

		mService = null;
		AlbumArtUtils.unbindFromService(bindToken);
		super.onDestroy();
	}

	/**
	 * Grid keys are tried first, using the handler selected by navMode. Example: KEYCODE_S is 47,
	 * which sits in the second grid row; in mode 0 nudgePositionByKey consumes it before the
	 * switch, while in mode 1 only the first row is checked, so S reaches toggleShuffle. The left
	 * and right D-pad keys seek only when a transport button has focus. They pass the repeat count
	 * and the time held, and a repeat count of 0 records the start position.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int repcnt = event.getRepeatCount();

		if (navMode == 0 ? nudgePositionByKey(keyCode)
				: seekToTenthByKey(keyCode))
			return true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_S: // shuffle
			toggleShuffle();
			return true;

		case KeyEvent.KEYCODE_SLASH:
			navMode = (navMode + 1) % 2;
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:

			if (!isControlFocused()) {
				return super.onKeyDown(keyCode, event);
			}
			if (!backButton.hasFocus()) {
				backButton.requestFocus();
			}
			rewind(repcnt, event.getEventTime() - event.getDownTime());
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (!isControlFocused()) {
				return super.onKeyDown(keyCode, event);
			}
			if (!nextButton.hasFocus()) {
				nextButton.requestFocus();
			}
			fastForward(repcnt, event.getEventTime() - event.getDownTime());
			return true;
		case KeyEvent.KEYCODE_SPACE: // play/pause
		case KeyEvent.KEYCODE_DPAD_CENTER:
			togglePlayPause();
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On release of a D-pad key, a short press (no seeking yet and a start position at or above 0)
	 * changes track. Left released 600 ms into a song goes to the previous track, while left
	 * released at 12,000 ms restarts the song. A long press instead sends a final seek with repeat
	 * count -1, which forces the seek and clears the override. Both paths then reset seeking and
	 * mPosOverride. The menu key release is consumed with no action.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		try {
			switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				return true;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (!isControlFocused()) {
					break;
				}
				if (mService != null) {
					if (!seeking && seekStartPosition >= 0) {
						playButton.requestFocus();
						if (seekStartPosition < 1000) {
							mService.prev();
						} else {
							mService.seek(0L);
						}
					} else {
						rewind(-1, event.getEventTime() - event.getDownTime());
						playButton.requestFocus();
						seekStartPosition = -1;
					}
				}
				seeking = false;
				mPosOverride = -1;
				return true;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (!isControlFocused()) {
					break;
				}
				if (mService != null) {
					if (!seeking && seekStartPosition >= 0) {
						playButton.requestFocus();
						mService.next();
					} else {
						fastForward(-1, event.getEventTime() - event.getDownTime());
						playButton.requestFocus();
						seekStartPosition = -1;
					}
				}
				seeking = false;
				mPosOverride = -1;
				return true;
			}

		} catch (RemoteException ex) {
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Only stores the intent, so a later playFromIntent reads the newest data through getIntent.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		setIntent(intent);
	}

	/**
	 * Item 3 adds the current song to the playlist whose id is the item intent's "playlist" extra
	 * (default 0). Item 4 opens playlist creation with request code 4, and item 2 shares the
	 * current file path and title. Item 10 opens the delete screen for the current song with
	 * request code -1; a negative request code means no result is delivered back. A
	 * RemoteException falls through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case 3:
				long [] playlist = { AlbumArtUtils.getCurrentAudioId() };
				long playlistid = item.getIntent().getLongExtra("playlist", 0);
				AlbumArtUtils.addToPlaylist(this, playlist, playlistid);
				return true;

			case 4:
				Intent intent = new Intent();
				intent.setClass(this, PlaylistCreateActivity.class);
				startActivityForResult(intent, 4);
				return true;

			case 2:
				if (mService != null)
					ShareUtils.share(this, mService.getPath(),
							mService.getTrackName());
				return true;
			case 10:
				if (mService != null) {
					long[] list = new long[] { AlbumArtUtils.getCurrentAudioId() };
					Bundle bundle = new Bundle();
					bundle
							.putString("description", getString(R.string.delete_select_music_tip));
					bundle.putLongArray("items", list);
					Intent mIntent = new Intent();
					mIntent.setClass(this, DeleteItemsActivity.class);
					mIntent.putExtras(bundle);
					startActivityForResult(mIntent, -1);
				}
				return true;
			}
		} catch (RemoteException ex) {
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports the pause to the analytics agent; onResume reports the matching resume.
		MobclickAgent.onPause(this);

	}

	/**
	 * Returning false while unbound keeps the menu from showing. Item 1's submenu is filled with
	 * playlists, and group 1 is hidden while the keyguard restricts input.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (mService == null)
			return false;
		MenuItem item = menu.findItem(1);
		if (item != null) {
			AlbumArtUtils.makePlaylistMenu(this, item.getSubMenu());
		}
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		menu.setGroupVisible(1, !km.inKeyguardRestrictedInputMode());
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The "enable_Virtualizer" preference, true when unset, shows or hides the surround
		// controls and the visualizer label together.
		if (mPrefs.getBoolean("enable_Virtualizer", true)) {
			findViewById(R.id.surroudlayout).setVisibility(
					View.VISIBLE);
			findViewById(R.id.visualizer_tv).setVisibility(View.VISIBLE);

		} else {
			findViewById(R.id.surroudlayout).setVisibility(
					View.GONE);
			findViewById(R.id.visualizer_tv).setVisibility(View.GONE);

		}

		inBackground = false;
		if (!inBackground && mService != null) {
			updateTrackInfo();
			scheduleProgressRefresh(refreshProgress());
			updateTrackInfo();
		}
		setPauseButtonImage();
		// Linking happens only when the view comes back from GONE, so it is not linked to the
		// audio session twice; changeVisualizer(null) then re-adds the current renderer without
		// advancing it. When the visualizer is turned off, the view is released before being
		// hidden.
		if (PlayerSettings2.getInstance().isVisualizerEnabled()) {
			if (mVisualizerView.getVisibility() == View.GONE) {
				mVisualizerView.setVisibility(View.VISIBLE);
				try {
					mVisualizerView.link(mService.getAudioSessionId());
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}
			changeVisualizer(null);

		} else {
			if (mVisualizerView.getVisibility() == View.VISIBLE) {
				mVisualizerView.release();
				mVisualizerView.setVisibility(View.GONE);

			}
		}

		// Broadcasts the program's own exitlockscreen action each time this screen comes to the
		// front.
		getApplicationContext().sendBroadcast(
				new Intent(
						"kx.music.equalizer.player.exitlockscreen"));
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Setting inBackground makes scheduleProgressRefresh post nothing, and the pending REFRESH is
	 * removed, so the refresh chain stops until onResume starts it again.
	 */
	@Override
	public void onStop() {
		inBackground = true;
		uiHandler.removeMessages(REFRESH);
		super.onStop();
	}

	/**
	 * Registers the receiver for navigation and playback actions.
	 */
	private void registerActionReceiver() {

		// All actions are this program's own strings; the receiver is unregistered in onDestroy.
		IntentFilter toTrackBrowser = new IntentFilter();
		toTrackBrowser.addAction("kx.music.equalizer.player.GotoTrack");
		toTrackBrowser.addAction("kx.music.equalizer.player.GotoFolderTrack");
		toTrackBrowser.addAction("kx.music.equalizer.player.GotoTrackEdit");
		toTrackBrowser.addAction("kx.music.equalizer.player.gotoback");
		toTrackBrowser.addAction("kx.music.equalizer.player.OPEN_PLAYBACK_VIEWER");
		toTrackBrowser.addAction("kx.music.equalizer.player.updatehometile");
		toTrackBrowser.addAction("kx.music.equalizer.player.sleeptimer");
		toTrackBrowser.addAction("kx.music.equalizer.player.partyshuffle");
		toTrackBrowser.addAction("kx.music.equalizer.player.stop");
		if (Build.VERSION.SDK_INT >= 33) {
			this.registerReceiver(trackReceiver, toTrackBrowser, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(trackReceiver, toTrackBrowser);
		}
	}

	// Cycles repeat mode: off -> all -> current -> off
	final void cycleRepeatMode() {
		// Choosing repeat-current also turns shuffle off and refreshes the shuffle image. A mode
		// of 1, or any value other than 0 and 2, goes back to off.
		if (mService == null) {
			return;
		}
		try {
			int mode = mService.getRepeatMode();
			if (mode == 0) {
				mService.setRepeatMode(2);
				showToast(R.string.repeat_all_notif);
			} else if (mode == 2) {
				mService.setRepeatMode(1);
				if (mService.getShuffleMode() != 0) {
					mService.setShuffleMode(0);
					setShuffleButtonImage();
				}
				showToast(R.string.repeat_current_notif);
			} else {
				mService.setRepeatMode(0);
				showToast(R.string.repeat_off_notif);
			}
			setRepeatButtonImage();
		} catch (RemoteException ex) {
		}

	}

	// Toggles between play and pause
	final void togglePlayPause() {

		// Progress and the button image are refreshed right away rather than waiting for the next
		// scheduled refresh.
		try {
			if (mService != null) {
				if (mService.isPlaying()) {
					mService.pause();
				} else {
					mService.play();
				}
				refreshProgress();
				setPauseButtonImage();
			}
		} catch (RemoteException ex) {
		}
	}

	// Update a ProgressBar and other UI elements
	final long refreshProgress() {
		if (mService == null) {
			return 500;
		}
		try {
			final long pos = mPosOverride < 0 ? mService.position()
					: mPosOverride;
			if (pos >= 0 && mDuration > 0) {
				currentTimeView.setText(AlbumArtUtils.makeTimeString(this, pos / 1000));
				int progress = (int) (1000 * pos / mDuration);
				progressBar.setProgress(progress);
				if (mService.isPlaying()) {
					currentTimeView.setVisibility(View.VISIBLE);
				}
			} else {
				currentTimeView.setText("--:--");
				progressBar.setProgress(1000);
			}
			// return the number of milliseconds until the next full second, so
			// the counter can be updated at just the right time
			long remaining = 1000 - (pos % 1000);

			// approximate how often we would need to refresh the slider to
			// move it smoothly
			int width = progressBar.getWidth();
			// A width of 0 before layout falls back to 320. A 4,000 ms track then gives 12 ms per
			// pixel, which the 20 ms floor below raises to 20.
			if (width == 0)
				width = 320;
			long smoothrefreshtime = mDuration / width;

			if (smoothrefreshtime > remaining)
				return remaining;
			if (smoothrefreshtime < 20)
				return 20;
			return smoothrefreshtime;
		} catch (RemoteException ex) {
		}
		return 500;
	}

	/**
	 * Shows pause while playing and play otherwise, including while unbound.
	 */
	final void setPauseButtonImage() {
		try {
			if (mService != null && mService.isPlaying()) {
				playButton.setImageResource(R.drawable.button_pause);
			} else {
				playButton.setImageResource(R.drawable.button_play);

			}
		} catch (RemoteException ex) {
		}
	}

	/**
	 * Repeat mode 2 shows the loop-all image, 1 the loop-one image and anything else the off
	 * image; nothing changes while unbound.
	 */
	final void setRepeatButtonImage() {
		if (mService == null)
			return;
		try {
			switch (mService.getRepeatMode()) {
			case 2:
				loopButton.setImageResource(R.drawable.button_loop_on);
				break;
			case 1:
				loopButton.setImageResource(R.drawable.button_loop_one);
				break;
			default:
				loopButton.setImageResource(R.drawable.button_loop_off);
				break;
			}
		} catch (RemoteException ex) {
		}
	}

	/**
	 * Shuffle mode 0 shows off, 2 shows party shuffle, and any other value shows shuffle on.
	 */
	final void setShuffleButtonImage() {
		if (mService == null) {
			return;
		}
		try {
			switch (mService.getShuffleMode()) {
			case 0:
				randomButton.setImageResource(R.drawable.button_random_off);
				break;
			case 2:
				randomButton
						.setImageResource(R.drawable.button_party_shuffle);
				break;
			default:
				randomButton.setImageResource(R.drawable.button_random_on);
				break;
			}
		} catch (RemoteException ex) {
		}
	}

	// Opens the file or URI passed in the intent
	final void playFromIntent() {
		if (mService == null)
			return;
		Uri mUri = getIntent().getData();
		if (mUri != null && mUri.toString().length() > 0) {
			String uri;
			if ("file".equals(mUri.getScheme())) {
				uri = mUri.getPath();
			} else {
				uri = mUri.toString();
			}

			try {
				mService.stop();
				mService.openFile(uri);
				setIntent(new Intent());
			} catch (Exception ex) {
				Log.d("MediaPlaybackActivity", "couldn't start playback: " + ex);
			}
		}

		if (mService != null) {
			updateTrackInfo();

			long next = refreshProgress();
			scheduleProgressRefresh(next);
		}
	}

	/**
	 * Turning shuffle on moves repeat-current to repeat-all, the reverse of cycleRepeatMode
	 * turning shuffle off. Modes 1 and 2 both switch to off. Any other value is logged, and the
	 * button image is refreshed in every case.
	 */
	final void toggleShuffle() {
		if (mService == null) {
			return;
		}
		try {
			int shuffle = mService.getShuffleMode();
			if (shuffle == 0) {
				mService.setShuffleMode(1);
				if (mService.getRepeatMode() == 1) {
					mService.setRepeatMode(2);
					setRepeatButtonImage();
				}
				showToast(R.string.shuffle_on_notif);
			} else if (shuffle == 1 || shuffle == 2) {
				mService.setShuffleMode(0);
				showToast(R.string.shuffle_off_notif);
			} else {
				Log.e("MediaPlaybackActivity", "Invalid shuffle mode: "
						+ shuffle);
			}
			setShuffleButtonImage();
		} catch (RemoteException ex) {
		}
	}

	/**
	 * An http stream without a library id shows its URL as the title and requests art with -1 ids.
	 * Otherwise the title is "track - artist", with the unknown-artist marker replaced by a string
	 * resource, and an unknown album forces album id -1 so the art handler always reloads.
	 * Removing queued LOAD_ALBUM_ART messages first leaves only the newest request. mDuration set
	 * here feeds refreshProgress. A failed service call finishes the activity.
	 */
	final void updateTrackInfo() {
		Log.e("", "path=updateTrackInfo");
		if (mService == null) {
			Log.e("", "mService=null");
			return;
		}
		try {
			String path = mService.getPath();
			if (path == null) {
				Log.e("", "path=null");
				return;
			}

			long songid = mService.getAudioId();
			if (songid < 0 && path.toLowerCase().startsWith("http://")) {

				// Once we can get album art and meta data from MediaPlayer, we
				// can show that info again when streaming.
				titleView.setText(path);

				albumArtHandler.removeMessages(LOAD_ALBUM_ART);
				albumArtHandler
						.obtainMessage(LOAD_ALBUM_ART,
								new AlbumArtRequest(-1, -1)).sendToTarget();
			} else {
				// Set track name
				String artistName = mService.getArtistName();
				if (MediaStore.UNKNOWN_STRING.equals(artistName)) {
					artistName = getString(R.string.defualt_song_artist);
				}
				String albumName = mService.getAlbumName();
				long albumId = mService.getAlbumId();

				if (MediaStore.UNKNOWN_STRING.equals(albumName)) {
					albumName = getString(R.string.unknown_album);
					albumId = -1;
				}
				String trackName = mService.getTrackName();

				titleView.setText(trackName + " - " + artistName);

				albumArtHandler.removeMessages(LOAD_ALBUM_ART);
				albumArtHandler
						.obtainMessage(LOAD_ALBUM_ART,
								new AlbumArtRequest(albumId, songid))
						.sendToTarget();
			}
			mDuration = mService.duration();
			totalTimeView.setText(AlbumArtUtils.makeTimeString(this, mDuration / 1000));
		} catch (RemoteException ex) {
			Log.e("hello", "hellooo1");
			finish();
		}
	}

	/**
	 * Only when this is true do the D-pad left and right keys seek or change tracks; otherwise
	 * they move focus as usual.
	 */
	private boolean isControlFocused() {
		return hasDpadNavigation
				&& (backButton.isFocused() || nextButton.isFocused() || playButton
						.isFocused());
	}

	/**
	 * Must run after findViews. Holding back or next repeats its listener every 260 ms, alongside
	 * a normal click listener.
	 */
	public void bindListeners() {
		mSlidingLayout.setPanelSlideListener(new DrawerPanel(this));
		settingsButton.setOnClickListener(new SettingsClickListener(this));
		sleepTimerButton.setOnClickListener(new SleepTimerClickListener(this));
		shuffleButton.setOnClickListener(new PartyShuffleClickListener(this));
		searchButton.setOnClickListener(new SearchClickListener(this));
		allSongsTab.setOnClickListener(new AllSongsTabClickListener(this));
		artistTab.setOnClickListener(new ArtistTabClickListener(this));
		albumTab.setOnClickListener(new AlbumTabClickListener(this));
		folderTab.setOnClickListener(new FolderTabClickListener(this));
		playlistTab.setOnClickListener(new PlaylistTabClickListener(this));
		backButton.setRepeatListener(mPrevListener, 260L);
		nextButton.setRepeatListener(mNextListener, 260L);

		backButton.setOnClickListener(backClickListener);
		playButton.setOnClickListener(playClickListener);
		nextButton.setOnClickListener(nextClickListener);
		randomButton.setOnClickListener(randomClickListener);
		presetNameView.setOnClickListener(presetClickListener);
		loopButton.setOnClickListener(loopClickListener);

		progressBar.setOnSeekBarChangeListener(seekBarListener);

		mVisualizerView.setOnClickListener(mVisualizerListener);
		lHRTextView.setOnClickListener(new LargeHallClickListener(this));
		mHRTextView.setOnClickListener(new MediumHallClickListener(this));
		lRRTextView.setOnClickListener(new LargeRoomClickListener(this));
		mRRTextView.setOnClickListener(new MediumRoomClickListener(this));
		sRRTextView.setOnClickListener(new SmallRoomClickListener(this));
		mPresetRightView.setOnClickListener(new PlateClickListener(this));
		mEffectButton.setOnClickListener(new EffectButtonClickListener(this));
		panSeekBar.setOnSeekBarChangeListener(new PanSeekBarListener(this));

		MySeekBar[] seekBars = new MySeekBar[] { band1Bar, band2Bar, band3Bar,
				band4Bar, band5Bar, };
		// Bind each band bar with its index
		for (int i = 0; i < seekBars.length; i++) {
			// Each of the five band bars gets its index, 0 for band1Bar up to 4 for band5Bar; the
			// bass, sixth and volume bars have their own listeners below.
			seekBars[i].setOnSeekBarChangeListener(new BandLevelChangeListener(this, i));
		}
		bassBar.setOnSeekBarChangeListener(new BassBarChangeListener(this));
		band6Bar.setOnSeekBarChangeListener(new Bar6ChangeListener(this));
		volumeBar.setOnSeekBarChangeListener(new VolumeBarChangeListener(this));
	}

	/**
	 * Starts in navMode 1, so top-row letter keys seek by tenths. The bar maximum of 1000 matches
	 * the scale refreshProgress uses.
	 */
	public void setupInitialState() {
		playButton.requestFocus();
		navMode = 1;
		hasDpadNavigation = getResources().getConfiguration().navigation == Configuration.NAVIGATION_DPAD;

		progressBar.setMax(1000);
		// drag anim
		if (!showDragTips) {
			dragTips.setVisibility(View.VISIBLE);
			dragTips.setImageResource(R.drawable.lock_screen_right_tips);
			// The cast requires the tip drawable to be an animation list; the animation is kept in
			// the static field.
			lockTipsAnimation = (AnimationDrawable) dragTips.getDrawable();
			lockTipsAnimation.start();
		}

	}

	public void findViews() {
		dragTips = findViewById(R.id.drag_tips);
		dragTips1 = findViewById(R.id.drag_tips1);

		homeText = findViewById(R.id.home_text);

		settingsButton = findViewById(R.id.settings);

		sleepTimerButton = findViewById(R.id.sleeptimer);
		shuffleButton = findViewById(R.id.shuffle);
		searchButton = findViewById(R.id.search);

		allSongsTab = findViewById(R.id.menu_allsong);

		albumTab = findViewById(R.id.menu_album);

		artistTab = findViewById(R.id.menu_artist);

		playlistTab = findViewById(R.id.menu_playlist);

		folderTab = findViewById(R.id.menu_folder);
		slideView = findViewById(R.id.slideView);

		titleView = findViewById(R.id.title);

		mSlidingLayout = findViewById(R.id.sliding_layout);
		mSlidingHeader = findViewById(R.id.slidingDrawerHeader);
		// The header is the only drag handle for the sliding panel, and drag-view touch events are
		// passed on to it.
		mSlidingLayout.setShadowDrawable(getResources().getDrawable(
				R.drawable.above_shadow));
		mSlidingLayout.setEnableDragViewTouchEvents(true);
		mSlidingLayout.setDragView(mSlidingHeader);
		mArtwork = findViewById(R.id.Picture);
		mVisualizerView = findViewById(R.id.visualizer_view);

		lHRTextView = findViewById(R.id.l_h_r);
		mHRTextView = findViewById(R.id.m_h_r);

		lRRTextView = findViewById(R.id.l_r_r);
		mRRTextView = findViewById(R.id.m_r_r);
		sRRTextView = findViewById(R.id.s_r_r);

		mPresetRightView = findViewById(R.id.p_r);

		tv1View = findViewById(R.id.tv1);
		tv2View = findViewById(R.id.tv2);
		tv3View = findViewById(R.id.tv3);
		tv4View = findViewById(R.id.tv4);
		tv5View = findViewById(R.id.tv5);

		panSeekBar = findViewById(R.id.panseekBar);
		presetNameView = findViewById(R.id.preset);
		bassBar = findViewById(R.id.barBass);
		band6Bar = findViewById(R.id.bar6);
		band1Bar = findViewById(R.id.bar1);
		band2Bar = findViewById(R.id.bar2);
		band3Bar = findViewById(R.id.bar3);
		band4Bar = findViewById(R.id.bar4);
		band5Bar = findViewById(R.id.bar5);
		volumeBar = findViewById(R.id.barVulume);

		mEffectButton = findViewById(R.id.effect_button);
		if (MusicService.instance != null && MusicService.instance.getEqualizer() != null) {
			equalizerEnabled = MusicService.instance.getEqualizer().getEnabled();
		}
		mEffectButton.setSelected(equalizerEnabled);
		progressBar = findViewById(R.id.seekBar1);
		currentTimeView = findViewById(R.id.CurrentTime);
		totalTimeView = findViewById(R.id.TotalTime);

		randomButton = findViewById(R.id.random);
		backButton = findViewById(R.id.back);
		playButton = findViewById(R.id.play);
		nextButton = findViewById(R.id.next);
		loopButton = findViewById(R.id.loop);

	}

	/**
	 * Builds a new popup each call from presets reloaded from the manager; nothing here shows it.
	 * A background drawable is set because the window needs one for outside touches to dismiss it,
	 * and focusable lets the back key reach it.
	 */
	public void showPresetPopup() {
		presetPopup = null;

		presets = presetManager.loadPresets(this);
		LayoutInflater layoutInflater = getLayoutInflater();
		View presetLayout = layoutInflater.inflate(R.layout.preset_list_layout,
				null);
		presetListView = presetLayout
				.findViewById(R.id.preset_list);
		saveUserButton = presetLayout
				.findViewById(R.id.save_user);
		if (userPresetMode) {
			saveUserButton.setVisibility(View.VISIBLE);
		} else {
			saveUserButton.setVisibility(View.GONE);
		}
		presetLayout.findViewById(R.id.preset_back).setOnClickListener(
				new PresetBackClickListener(this));

		saveUserButton.setOnClickListener(new SaveUserPresetClickListener(this));

		PresetListAdapter adapter = new PresetListAdapter(MainTabActivity.this,
				presets);
		presetListView.setAdapter(adapter);
		presetListView.setOnItemClickListener(new PresetItemClickListener(this, adapter));
		presetListView.setOnItemLongClickListener(new PresetItemLongClickListener(this));

		presetPopup = new PopupWindow(presetLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		presetPopup.setOutsideTouchable(true);
		presetPopup.setBackgroundDrawable(new BitmapDrawable());
		presetPopup.setFocusable(true);
	}

	public void onEqualizer(View v) {

	}

	public void onEffectClick(View v) {

	}

	// Seeks to a tenth of the track per key of the first keyboard row
	private boolean seekToTenthByKey(int keyCode) {
		if (mService == null)
			return false;
		for (int i = 0; i < 10; i++)
			if (grid[0][i] == keyCode) {
				int percentage = i * 100 / 10;
				try {
					mService.seek(mService.duration() * percentage
							/ 100);
				} catch (RemoteException e) {
				}
				refreshProgress();
				return true;
			}
		return false;
	}

	// Nudges the position by 5 ms depending on the direction between the last and the current key
	private boolean nudgePositionByKey(int keyCode) {
		if (mService == null)
			return false;
		int direction = -1;
		for (int i = 0; i < 10; i++)
			for (int j = 0; j < 3; j++)
				if (grid[j][i] == keyCode) {
					if (lastKeyColumn == i && lastKeyRow == j)
						direction = 0;
					else if (j == 0 && lastKeyRow == 0 && i > lastKeyColumn)
						direction = 1;
					else if (j == 0 && lastKeyRow == 0 && i < lastKeyColumn)
						direction = -1;
					else if (j == 2 && lastKeyRow == 2 && i > lastKeyColumn)
						direction = -1;
					else if (j == 2 && lastKeyRow == 2 && i < lastKeyColumn)
						direction = 1;
					else if (j < lastKeyRow && i <= 4)
						direction = 1;
					else if (j < lastKeyRow && i >= 5)
						direction = -1;
					else if (j > lastKeyRow && i <= 4)
						direction = -1;
					else if (j > lastKeyRow && i >= 5)
						direction = 1;
					else
						direction = 0;

					lastKeyColumn = i;
					lastKeyRow = j;
					try {
						// The step is direction * 5 ms, so each key moves the position by -5, 0
						// or +5 ms.
						mService.seek(mService.position()
								+ direction * 5);
					} catch (RemoteException ex) {
					}
					refreshProgress();
					return true;
				}
		lastKeyColumn = -1;
		lastKeyRow = -1;
		return false;
	}

	/**
	 * The first press (repeat 0) records the start position; later calls move back by a distance
	 * that grows with the time held. Holding 2,000 ms gives 20,000 ms; holding 7,000 ms gives
	 * 50,000 + 2,000 × 40 = 130,000 ms. Going before 0 switches to the previous track and adds
	 * that track's duration to both the start and the target, so the seek continues from its end.
	 * A seek is sent only after more than 250 ms of new distance, or on the final call with a
	 * negative repeat count, which also clears mPosOverride.
	 */
	final void rewind(int repcnt, long delta) {
		if (mService == null) {
			return;
		}
		try {
			if (repcnt == 0) {
				seekStartPosition = mService.position();
				lastSeekStep = 0;
				seeking = false;
			} else {
				seeking = true;
				long t = delta;
				if (t < 5000) {
					// seek at 10x speed for the first 5 seconds
					t = t * 10;
				} else {
					// seek at 40x after that
					t = 50000 + (t - 5000) * 40;
				}
				long i = seekStartPosition - t;
				if (i < 0) {
					mService.prev();
					long duration = mService.duration();
					seekStartPosition += duration;
					i += duration;
				}
				if (t - lastSeekStep > 250 || repcnt < 0) {
					mService.seek(i);
					lastSeekStep = t;
				}
				if (repcnt >= 0) {
					mPosOverride = i;
				} else {
					mPosOverride = -1;
				}
				refreshProgress();
			}
		} catch (RemoteException ex) {
		}
	}

	/**
	 * Mirrors rewind forward. The duration is read before next, so passing the end subtracts the
	 * old track's length and the target lands that far into the next track. Example: start 170,000
	 * ms, 20,000 ms of distance and duration 180,000 ms give a target of 10,000 ms in the next
	 * track.
	 */
	final void fastForward(int repcnt, long delta) {
		if (mService == null) {
			return;
		}
		try {
			if (repcnt == 0) {
				seekStartPosition = mService.position();
				lastSeekStep = 0;
				seeking = false;
			} else {
				seeking = true;
				long t = delta;
				if (t < 5000) {
					// seek at 10x speed for the first 5 seconds
					t = t * 10;
				} else {
					// seek at 40x after that
					t = 50000 + (t - 5000) * 40;
				}
				long i = seekStartPosition + t;
				long duration = mService.duration();
				if (i >= duration) {
					// seeked passed the end
					mService.next();
					seekStartPosition -= duration; // is OK to go negative
					i -= duration;
				}
				if (t - lastSeekStep > 250 || repcnt < 0) {
					mService.seek(i);
					lastSeekStep = t;
				}
				if (repcnt >= 0) {
					mPosOverride = i;
				} else {
					mPosOverride = -1;
				}
				refreshProgress();
			}
		} catch (RemoteException ex) {
		}
	}

	/**
	 * Built once with the application context; each call only replaces its text before showing it.
	 */
	private void showToast(int resid) {
		if (toast == null) {
			toast = Toast.makeText(MyApplication.getInstance(), "",
					Toast.LENGTH_SHORT);
		}
		toast.setText(resid);
		ToastHelper.show(toast);
	}

	// Highlights the selected reverb preset
	void updateReverbHighlight(Short preset) {
		lHRTextView.setBackgroundResource(R.drawable.reverb_text_bg);
		mHRTextView.setBackgroundResource(R.drawable.reverb_text_bg);
		lRRTextView.setBackgroundResource(R.drawable.reverb_text_bg);
		mRRTextView.setBackgroundResource(R.drawable.reverb_text_bg);
		sRRTextView.setBackgroundResource(R.drawable.reverb_text_bg);
		mPresetRightView.setBackgroundResource(R.drawable.reverb_text_bg);
		lHRTextView.setTextColor(Color.WHITE);
		mHRTextView.setTextColor(Color.WHITE);
		lRRTextView.setTextColor(Color.WHITE);
		mRRTextView.setTextColor(Color.WHITE);
		sRRTextView.setTextColor(Color.WHITE);
		mPresetRightView.setTextColor(Color.WHITE);
		switch (preset) {
		case PresetReverb.PRESET_SMALLROOM:
			sRRTextView.setBackgroundResource(R.drawable.reverb_text_bg_on);
			sRRTextView.setTextColor(Color.rgb(0, 148, 211));
			break;
		case PresetReverb.PRESET_MEDIUMROOM:
			mRRTextView.setBackgroundResource(R.drawable.reverb_text_bg_on);
			mRRTextView.setTextColor(Color.rgb(0, 148, 211));
			break;
		case PresetReverb.PRESET_LARGEROOM:
			lRRTextView.setBackgroundResource(R.drawable.reverb_text_bg_on);
			lRRTextView.setTextColor(Color.rgb(0, 148, 211));
			break;
		case PresetReverb.PRESET_MEDIUMHALL:
			mHRTextView.setBackgroundResource(R.drawable.reverb_text_bg_on);
			mHRTextView.setTextColor(Color.rgb(0, 148, 211));
			break;
		case PresetReverb.PRESET_LARGEHALL:
			lHRTextView.setBackgroundResource(R.drawable.reverb_text_bg_on);
			lHRTextView.setTextColor(Color.rgb(0, 148, 211));
			break;
		case PresetReverb.PRESET_PLATE:
			mPresetRightView.setBackgroundResource(R.drawable.reverb_text_bg_on);
			mPresetRightView.setTextColor(Color.rgb(0, 148, 211));
			break;
		default:
			break;
		}
	}

	// Schedule a progress update to the timeBar
	void scheduleProgressRefresh(long delay) {
		if (!inBackground) {
			Message msg = uiHandler.obtainMessage(REFRESH);
			uiHandler.removeMessages(REFRESH);
			uiHandler.sendMessageDelayed(msg, delay);
		}
	}

	// tabs initialization
	void setupTabs() {
		tabViews = new ArrayList<View>();

		View allSongsTabView = getLocalActivityManager()
				.startActivity("activity01",
						new Intent(this, TrackBrowserRecyclerActivity.class)).getDecorView();
		View artistTabView = getLocalActivityManager()
				.startActivity("activity02",
						new Intent(this, ArtistAlbumRecyclerActivity.class)).getDecorView();
		View albumTabView = getLocalActivityManager()
				.startActivity("activity03",
						new Intent(this, AlbumRecyclerActivity.class)).getDecorView();
		View playlistTabView = getLocalActivityManager()
				.startActivity("activity04",
						new Intent(this, PlaylistBrowserRecyclerActivity.class)).getDecorView();
		View folderTabView = getLocalActivityManager()
				.startActivity("activity05",
						new Intent(this, FolderBrowserRecyclerActivity.class))
				.getDecorView();

		// The list order is songs, artist, album, folder, playlist and is indexed by
		// currentTab; it must match the tab indexes in updateTabHighlight.
		tabViews.add(allSongsTabView);
		tabViews.add(artistTabView);
		tabViews.add(albumTabView);
		tabViews.add(folderTabView);
		tabViews.add(playlistTabView);
		slideView.removeAllViews();
		// currentTab comes from preferences and must be 0..4.
		slideView.addView(tabViews.get(currentTab));
	}

	/**
	 * All five tabs are reset to a transparent background, white text and normal icons, then the
	 * selected one gets the highlight background, teal text, its "_on" icon and its label in
	 * currentTitle. Bounds are set on each icon because setCompoundDrawables draws a drawable at
	 * its existing bounds. A value outside 0..4 leaves every tab plain and currentTitle unchanged,
	 * but the broadcast is still sent.
	 */
	final void updateTabHighlight(int tab) {
		allSongsTab.setBackgroundColor(Color.TRANSPARENT);
		artistTab.setBackgroundColor(Color.TRANSPARENT);
		albumTab.setBackgroundColor(Color.TRANSPARENT);
		folderTab.setBackgroundColor(Color.TRANSPARENT);
		playlistTab.setBackgroundColor(Color.TRANSPARENT);
		allSongsTab.setTextColor(Color.WHITE);
		artistTab.setTextColor(Color.WHITE);
		albumTab.setTextColor(Color.WHITE);
		folderTab.setTextColor(Color.WHITE);
		playlistTab.setTextColor(Color.WHITE);
		Drawable leftDrawable = getResources().getDrawable(
				R.drawable.tab_ic_mp_song_list);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight()); // 设置左边的大小
		allSongsTab.setCompoundDrawables(leftDrawable, null, null, null);

		Drawable leftDrawable2 = getResources().getDrawable(
				R.drawable.tab_ic_mp_artist_list);
		leftDrawable2.setBounds(0, 0, leftDrawable2.getMinimumWidth(),
				leftDrawable2.getMinimumHeight()); // 设置左边的大小
		artistTab.setCompoundDrawables(leftDrawable2, null, null, null);

		Drawable leftDrawable3 = getResources().getDrawable(
				R.drawable.tab_albumart_mp_unknown_list);
		leftDrawable3.setBounds(0, 0, leftDrawable3.getMinimumWidth(),
				leftDrawable3.getMinimumHeight()); // 设置左边的大小
		albumTab.setCompoundDrawables(leftDrawable3, null, null, null);

		Drawable leftDrawable4 = getResources().getDrawable(
				R.drawable.tab_ic_mp_folder);
		leftDrawable4.setBounds(0, 0, leftDrawable4.getMinimumWidth(),
				leftDrawable4.getMinimumHeight()); // 设置左边的大小
		folderTab.setCompoundDrawables(leftDrawable4, null, null, null);

		Drawable leftDrawable5 = getResources().getDrawable(
				R.drawable.tab_ic_mp_playlist);
		leftDrawable5.setBounds(0, 0, leftDrawable5.getMinimumWidth(),
				leftDrawable5.getMinimumHeight()); // 设置左边的大小
		playlistTab.setCompoundDrawables(leftDrawable5, null, null, null);

		switch (tab) {
		case 0:
			allSongsTab.setBackgroundResource(R.drawable.menu_on);
			allSongsTab.setTextColor(Color.rgb(0, 173, 199));
			Drawable leftDrawable6 = getResources().getDrawable(
					R.drawable.tab_ic_mp_song_list_on);
			leftDrawable6.setBounds(0, 0, leftDrawable6.getMinimumWidth(),
					leftDrawable6.getMinimumHeight()); // 设置左边的大小
			allSongsTab.setCompoundDrawables(leftDrawable6, null, null, null);
			currentTitle = getString(R.string.track);

			break;
		case 1:
			artistTab.setBackgroundResource(R.drawable.menu_on);
			artistTab.setTextColor(Color.rgb(0, 173, 199));
			Drawable leftDrawable7 = getResources().getDrawable(
					R.drawable.tab_ic_mp_artist_list_on);
			leftDrawable7.setBounds(0, 0, leftDrawable7.getMinimumWidth(),
					leftDrawable7.getMinimumHeight()); // 设置左边的大小
			artistTab.setCompoundDrawables(leftDrawable7, null, null, null);
			currentTitle = getString(R.string.artist);

			break;
		case 2:
			albumTab.setBackgroundResource(R.drawable.menu_on);
			albumTab.setTextColor(Color.rgb(0, 173, 199));

			Drawable leftDrawabl8 = getResources().getDrawable(
					R.drawable.tab_albumart_mp_unknown_list_on);
			leftDrawabl8.setBounds(0, 0, leftDrawabl8.getMinimumWidth(),
					leftDrawabl8.getMinimumHeight()); // 设置左边的大小
			albumTab.setCompoundDrawables(leftDrawabl8, null, null, null);
			currentTitle = getString(R.string.album);
			break;
		case 3:
			folderTab.setBackgroundResource(R.drawable.menu_on);
			folderTab.setTextColor(Color.rgb(0, 173, 199));

			Drawable leftDrawabl9 = getResources().getDrawable(
					R.drawable.tab_ic_mp_folder_on);
			leftDrawabl9.setBounds(0, 0, leftDrawabl9.getMinimumWidth(),
					leftDrawabl9.getMinimumHeight()); // 设置左边的大小
			folderTab.setCompoundDrawables(leftDrawabl9, null, null, null);
			currentTitle = getString(R.string.folder);
			break;
		case 4:
			playlistTab.setBackgroundResource(R.drawable.menu_on);
			playlistTab.setTextColor(Color.rgb(0, 173, 199));
			Drawable leftDrawabl10 = getResources().getDrawable(
					R.drawable.tab_ic_mp_playlist_on);
			leftDrawabl10.setBounds(0, 0, leftDrawabl10.getMinimumWidth(),
					leftDrawabl10.getMinimumHeight()); // 设置左边的大小
			playlistTab.setCompoundDrawables(leftDrawabl10, null, null, null);
			currentTitle = getString(R.string.playlist);

			break;
		default:
			break;
		}
		// Tells the receiver to refresh the home title after currentTitle is set.
		sendBroadcast(new Intent("kx.music.equalizer.player.updatehometile"));

	}

	/**
	 * Appends the album id as the last path segment of the external media-store album-art URI; an
	 * id of 7 ends the URI with "/albumart/7".
	 */
	public static Uri getAlbumArtUri(long albumId) {
		return ContentUris.withAppendedId(Uri
				.parse("content://media/external/audio/" + "albumart"),
				albumId);
	}

}
