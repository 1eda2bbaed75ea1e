/*
 * Runs full-screen video playback by handing a shared PlayerManager a set of covers and a
 * container view, then sending playlist, settings and track actions from its panel fragments to
 * that player. onCreate broadcasts an open action, binds and starts the background playback
 * service, builds or reuses the cover manager, applies the saved orientation mode and only then
 * loads the intent's video, asking for storage permission first when a URI is given. Covers read
 * shared state from the cover manager's group values, keyed by strings such as "is_playing",
 * "is_mute" and "is_landscape". Playback progress is saved before the current index changes and on
 * back, through the view model or straight to the database when no view model exists. Playback can
 * also move into a floating overlay window, whose close broadcast is received on the application
 * context.
 */
package com.fenvaro.video.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProviders;

import shared.media.player.receiver.cover.CoverManager;
import shared.media.player.receiver.cover.DefaultCoverManager;
import shared.media.player.event.PlayerEventListener;
import shared.media.player.event.PlayerStateListener;
import shared.media.player.util.ScreenUtils;
import shared.media.video.data.model.entity.VideoItem;
import shared.media.video.data.model.entity.VideoRecord;
import shared.media.video.data.executor.DbExecutor;
import shared.media.video.data.viewmodel.VideoViewModel;
import shared.media.video.util.AppActions;
import shared.media.video.util.OrientationHelper;
import shared.media.video.VideoLibrary;

import com.fenvaro.coplayer.window.FloatingWindow;
import com.fenvaro.coplayer.window.WindowParams;
import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.service.VideoPlayBackgroundService;
import com.fenvaro.video.ui.widget.player.cover.ErrorCover;
import com.fenvaro.video.ui.widget.player.cover.GestureCover;
import com.fenvaro.video.ui.widget.player.cover.LoadingCover;
import com.fenvaro.video.ui.widget.player.cover.ControllerCover;
import com.fenvaro.video.ui.widget.player.cover.WindowControllerCover;
import com.fenvaro.video.ui.widget.player.panel.InfoFragment;
import com.fenvaro.video.ui.widget.player.panel.SettingsFragment;
import com.fenvaro.video.ui.widget.player.panel.PlaylistFragment;
import com.fenvaro.video.ui.widget.player.PlayerManager;
import vendor.core.app.runtime.ToastHelper;

import java.util.Locale;

import kx.music.equalizer.player.R;
import kx.music.equalizer.player.lrc.SharedPrefsUtil;

/**
 * Implements both panel callbacks, so the playlist and settings fragments act on the player only
 * through this activity.
 */
public class VideoPlayActivity extends AppCompatActivity implements PlaylistFragment.Callback, SettingsFragment.Callback {
    /**
     * Request code that onRequestPermissionsResult matches before it calls loadIntentVideo again.
     */
    private final int requestCodeStorage = 1;
    private RelativeLayout videoContainer;

    /**
     * Covers drawn over the video. setupCovers either builds a new manager or takes the one
     * PlayerManager already holds, so covers and their group values carry over between window mode
     * and this screen.
     */
    private CoverManager coverManager;
    OrientationHelper orientationHelper;

    VideoViewModel viewModel;

    PlaylistFragment playlistFragment;

    SettingsFragment settingsFragment;

    InfoFragment infoFragment;

    /**
     * Set in onPause only when playback is not in the overlay window, and read in onResume to
     * decide whether to resume.
     */
    private boolean wasPlaying;

    /**
     * Last music stream volume read. setupCovers treats 0 or less as muted, and onKeyDown
     * refreshes it on volume keys.
     */
    int volume;

    AudioManager audioManager;

    FloatingWindow floatingWindow;

    /**
     * Screen size in pixels, filled in setupFloatingWindow and used to centre the overlay.
     */
    int screenWidth;
    int screenHeight;

    /**
     * Minimum overlay size in pixels, read from dimension resources in setupFloatingWindow.
     */
    int windowMinWidth;
    int windowMinHeight;

    private ServiceConnection serviceConnection;

    /**
     * onExitRequested and onDestroy act on the service only when this is non-null.
     */
    VideoPlayBackgroundService playbackService;

    /**
     * Countdown replaced and started by onSleepTimerSet. onDestroy cancels it only when playback
     * is not continuing in the background.
     */
    CountDownTimer sleepTimer;

    /**
     * 0 means the sleep timer is off and -1 means stop after the current track; any other value is
     * the chosen minute count.
     */
    int sleepMinutes = 0;

    /**
     * Length of the sleep countdown. onExitRequested also hands it to the service so the service
     * can schedule its own stop.
     */
    long sleepMillis;

    /**
     * Cached duration in milliseconds. savePlayProgress uses it to fill in a missing item duration
     * and to compute the percentage watched.
     */
    int duration;

    /**
     * While true, back is refused with a toast and onResume does not restart orientation sensing.
     */
    boolean locked;

    /**
     * True when the activity was started with the package's own VIDEO intent action.
     */
    boolean isVideoAction;

    BroadcastReceiver floatingCloseReceiver;

    /**
     * Static action built from the package name. onCreate always sets it, and
     * registerFloatingReceiver sets it only if it is still null.
     */
    public static String floatingCloseAction;

    /**
     * Each listener is created once per activity instance, and setupCovers adds these same objects
     * to PlayerManager.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new LayoutChangeListener(this);
    private PlayerStateListener stateListener = new PlayerStateHandler(this);

    private PlayerEventListener eventListener = new PlayerEventHandler(this);

    static {
        // Lets compat views load vector drawables from resources, for the whole process, before
        // any activity is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Moves playback into an overlay window: it builds a new root container, sizes and centres a
     * 16:9 window, swaps the full-screen covers for the window cover, shows the window and
     * reattaches the player to the new container. Example: in portrait with a 1080 px wide
     * display, width is 864 and height is 864*9/16 = 486.
     */
    final void setupFloatingWindow() {
        FrameLayout gestureRootContainer = new FrameLayout(this);
        gestureRootContainer.setKeepScreenOn(true);

        // From Android O an overlay must use TYPE_APPLICATION_OVERLAY; earlier releases use
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;

        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this, false);
        windowMinWidth = getResources().getDimensionPixelOffset(R.dimen.window_min_width);
        windowMinHeight =getResources().getDimensionPixelOffset(R.dimen.window_min_height);

        // 16:9 window at 80% of the screen, centred
        int width = (int) (0.8f * (orientationHelper.isPortrait() ? getResources().getDisplayMetrics().widthPixels :
                getResources().getDisplayMetrics().heightPixels));
        int height = width * 9 / 16;
        // Only the height is capped to the screen, and the width is left as computed, so the
        // window is no longer 16:9 when the cap applies.
        if (height > screenHeight) {
            height = screenHeight;
        }

        // Shifting right by one halves the free space on each axis. Example: screen 1080 and width
        // 864 give x = 108.
        int x = (screenWidth - width) >> 1;
        int y = (screenHeight - height) >> 1;

        Context applicationContext = getApplicationContext();
        WindowParams.Builder builder = new WindowParams.Builder();
        builder.setType(type);
        builder.setX(x);
        builder.setY(y);
        builder.setWidth(width);
        builder.setHeight(height);
        WindowParams floatingWindowParams = builder.build();

        floatingWindow = new FloatingWindow(applicationContext, gestureRootContainer, floatingWindowParams);

        // The full-screen gesture and controller covers are replaced by the window controller
        // cover, which is built with this activity as its context.
        coverManager.removeCover("gesture_cover");
        coverManager.removeCover("controller_cover");
        coverManager.addCover("window_controller_cover", new WindowControllerCover(this));

        // Refreshes the play state so the newly added window cover starts out showing the right
        // state.
        coverManager.getGroupValue().put("is_playing", PlayerManager.get(getApplicationContext()).isPlaying());

        floatingWindow.show();

        // The window and window mode are set on the player before the new container is attached.
        PlayerManager.get(getApplicationContext()).setFloatingWindow(floatingWindow);
        PlayerManager.get(getApplicationContext()).setWindowMode(true);
        PlayerManager.get(getApplicationContext()).attachContainer(gestureRootContainer);
    }

    /**
     * Reports PlayerManager's floating flag, which registerFloatingReceiver sets and onBackPressed
     * clears.
     */
    final boolean isFloatingActive() {
        return PlayerManager.get(getApplicationContext()).isFloatingEnabled();
    }

    /**
     * Listens for screen-off and for the floating-close action, then sets the floating flag that
     * onBackPressed checks before it unregisters this receiver.
     */
    final void registerFloatingReceiver() {
        floatingCloseReceiver = new FloatingCloseReceiver(this);

        // Builds the action if the static field is still null, so the filter never holds a null
        // action.
        if (floatingCloseAction == null) {
            floatingCloseAction = getPackageName() + ".FLOATING_WINDOW_CLOSE";
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(floatingCloseAction);
        // The receiver is registered on the application context so it stays registered after the
        // activity goes away; onBackPressed unregisters it from the same context.
        // From Android 13 on, a receiver of the program's own broadcasts says it is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getApplicationContext().registerReceiver(floatingCloseReceiver, filter, RECEIVER_NOT_EXPORTED);
        else getApplicationContext().registerReceiver(floatingCloseReceiver, filter);
        // isFloatingActive reads this flag, and onBackPressed unregisters the receiver only while
        // it is set.
        PlayerManager.get(getApplicationContext()).setFloatingEnabled(true);
    }

    /**
     * With no data URI, this plays whatever PlayerManager already holds. With a URI, it first
     * requests storage permissions and returns; onRequestPermissionsResult calls it again once
     * they are granted. It then stops any background or window playback and makes the URI the only
     * source, at index 0.
     */
    private void loadIntentVideo() {
        if (getIntent().getData() == null) {
            setupViewModel();
            attachPlayer();
        } else {
            if (!AppActions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCodeStorage
                );
            } else {
                // Stops background or window playback and closes an open overlay, so the incoming
                // URI takes over the single shared player.
                if (PlayerManager.get(getApplicationContext()).isBackgroundPlaying() || PlayerManager.get(getApplicationContext()).isWindowMode()) {
                    PlayerManager.get(getApplicationContext()).stopBackground();
                    if (floatingWindow != null && floatingWindow.isShowing()) {
                        floatingWindow.close();
                    }
                }
                Uri uri = getIntent().getData();
                PlayerManager.get(getApplicationContext()).setDataSource(uri);
                // Index 0 points at the URI just set as the data source.
                PlayerManager.get(getApplicationContext()).setCurrentIndexSilently(0);
                setupViewModel();
                attachPlayer();
            }
        }
    }

    /**
     * Reads the saved mode, which defaults to "0". Mode "0" follows the sensor, "1" keeps the
     * sensor enabled but stopped and marks portrait, and "2" disables the sensor and forces
     * landscape. Any other value leaves orientation as it is.
     */
    private void applyScreenOrientation() {
        String screenOrientationMode = (String) SharedPrefsUtil.get(getApplicationContext(), "screen_orientation", "0");
        if (screenOrientationMode.equals("0")) {
            orientationHelper.setOrientationEnabled(true);
            orientationHelper.start();
        } else if (screenOrientationMode.equals("1")) {
            orientationHelper.setOrientationEnabled(true);
            orientationHelper.stop();
            coverManager.getGroupValue().put("is_landscape", false);
        } else if (screenOrientationMode.equals("2")) {
            orientationHelper.setOrientationEnabled(false);
            orientationHelper.stop();
            coverManager.getGroupValue().put("is_landscape", true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void setupCovers() {
        boolean isMute = volume <= 0;

        // On first use, all four covers are built and is_mute is set from the volume. When
        // PlayerManager already holds a manager, as after window mode, that manager is reused and
        // the window cover is swapped back for the full-screen covers.
        if (PlayerManager.get(getApplicationContext()).getCoverManager() == null) {
            coverManager = new DefaultCoverManager();

            coverManager.addCover("error_cover", new ErrorCover(this));
            coverManager.addCover("loading_cover", new LoadingCover(this));
            coverManager.addCover("controller_cover", new ControllerCover(this));
            coverManager.addCover("gesture_cover", new GestureCover(this));

            coverManager.getGroupValue().put("is_enable_timer_update", true);
            coverManager.getGroupValue().put("is_mute", isMute);
            coverManager.getGroupValue().put("is_playing", PlayerManager.get(getApplicationContext()).isPlaying());
        } else {
            coverManager = PlayerManager.get(getApplicationContext()).getCoverManager();

            coverManager.removeCover("window_controller_cover");
            coverManager.addCover("controller_cover", new ControllerCover(this));
            coverManager.addCover("gesture_cover", new GestureCover(this));

            coverManager.getGroupValue().put("is_enable_timer_update", true);
            coverManager.getGroupValue().put("is_playing", PlayerManager.get(getApplicationContext()).isPlaying());
        }

        // The listeners are added every time this runs, including when an existing cover manager
        // is reused.
        PlayerManager.get(getApplicationContext()).addStateListener(stateListener);
        PlayerManager.get(getApplicationContext()).addEventListener(eventListener);
    }

    /**
     * On the first attach, this hands PlayerManager the cover manager and starts playback.
     * Otherwise it only moves the existing player into this activity's container, so playback
     * carries on without restarting.
     */
    private void attachPlayer() {
        coverManager.getGroupValue().put("is_network_resource", PlayerManager.get(getApplicationContext()).isNetworkResource());

        if (!PlayerManager.get(getApplicationContext()).isAttached()) {
            PlayerManager.get(getApplicationContext()).setCoverManager(coverManager);
            PlayerManager.get(getApplicationContext()).attachContainer(videoContainer);
            PlayerManager.get(getApplicationContext()).start();
        } else {
            PlayerManager.get(getApplicationContext()).attachContainer(videoContainer);
        }
    }

    /**
     * Observes the screenshot path. A non-empty path is passed to the media scanner and reported
     * as success; an empty or null path is reported as failure.
     */
    private void setupViewModel() {
        VideoViewModel.Factory factory = new VideoViewModel.Factory(getApplication());
        viewModel = ViewModelProviders.of(this, factory).get(VideoViewModel.class);
        viewModel.getScreenshotPath().observe(this, (String screenshotPath) -> {
            if (!TextUtils.isEmpty(screenshotPath)) {
                MediaScannerConnection.scanFile(this, new String[]{screenshotPath}, null, null);
                ToastHelper.show(Toast.makeText(this, String.format(getString(R.string.screen_shots_successful), screenshotPath), Toast.LENGTH_SHORT));
            } else {
                ToastHelper.show(Toast.makeText(this, getString(R.string.screen_shots_fail), Toast.LENGTH_SHORT));
            }
        });
    }

    /**
     * Network resources are never deleted. Once confirmed, the current item is deleted, with
     * hidden items going through deleteHiddenVideo. On success, if it was the only item the
     * activity finishes. Otherwise the item is removed from both lists, and the same index is
     * played, or the previous one when the last item was deleted.
     */
    @Override
    public void onDeleteClick() {
        if (PlayerManager.get(getApplicationContext()).isNetworkResource()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_warning);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            VideoItem videoItem
                    = PlayerManager.get(getApplicationContext()).getVideoItems().get(PlayerManager.get(getApplicationContext()).getCurrentIndex());
            // Both branches handle the result the same way; only the view model call differs for
            // hidden items.
            if (!videoItem.isHidden()) {
                viewModel.deleteVideo(PlayerManager.get(getApplicationContext()).getVideoItems().get(PlayerManager.get(getApplicationContext()).getCurrentIndex()))
                        .observe(this, (Boolean result) -> {
                            if (result != null && result) {
                                ToastHelper.show(Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT));

                                int count = PlayerManager.get(getApplicationContext()).getPlaylist().size();
                                if (count <= 1) {
                                    finish();
                                } else {
                                    int currentIndex = PlayerManager.get(getApplicationContext()).getCurrentIndex();
                                    PlayerManager.get(getApplicationContext()).getVideoItems().remove(currentIndex);
                                    PlayerManager.get(getApplicationContext()).getPlaylist().remove(currentIndex);

                                    // Example: with count 3 and index 2, the removed item was the
                                    // last one, so index 1 is played; with index 0, index 0 is
                                    // played and now holds the next video.
                                    int playIndex = currentIndex == count - 1 ? currentIndex - 1 : currentIndex;
                                    PlayerManager.get(getApplicationContext()).playIndex(playIndex);
                                }
                            } else {
                                ToastHelper.show(Toast.makeText(this, R.string.delete_fail, Toast.LENGTH_SHORT));
                            }
                        });
            } else {
                viewModel.deleteHiddenVideo(videoItem)
                        .observe(this, (Boolean result) -> {
                            if (result != null && result) {
                                ToastHelper.show(Toast.makeText(this, R.string.delete_success, Toast.LENGTH_SHORT));

                                int count = PlayerManager.get(getApplicationContext()).getPlaylist().size();
                                if (count <= 1) {
                                    finish();
                                } else {
                                    int currentIndex = PlayerManager.get(getApplicationContext()).getCurrentIndex();
                                    PlayerManager.get(getApplicationContext()).getVideoItems().remove(currentIndex);
                                    PlayerManager.get(getApplicationContext()).getPlaylist().remove(currentIndex);

                                    int playIndex = currentIndex == count - 1 ? currentIndex - 1 : currentIndex;
                                    PlayerManager.get(getApplicationContext()).playIndex(playIndex);
                                }
                            } else {
                                ToastHelper.show(Toast.makeText(this, R.string.delete_fail, Toast.LENGTH_SHORT));
                            }
                        });
            }

            // The dialog and settings panel close at once, without waiting for the asynchronous
            // delete result.
            dialog.dismiss();
            settingsFragment.dismiss();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * With the service bound, this broadcasts the close action, marks background playback, which
     * keeps onDestroy from cancelling the sleep timer, hands the sleep time to the service and
     * removes the touch covers. It finishes the activity in either case.
     */
    @Override
    public void onExitRequested() {
        if (playbackService != null) {
            sendBroadcast(new Intent(AppActions.getCloseAction(this)));

            PlayerManager.get(getApplicationContext()).setBackgroundPlaying(true);
            playbackService.setSleepMillis(sleepMillis);
            playbackService.scheduleSleepStop();
            coverManager.removeCover("gesture_cover");
            coverManager.removeCover("controller_cover");
        }

        settingsFragment.dismiss();

        finish();
    }

    /**
     * Collects audio tracks into a SparseArray keyed by their index in the full track array,
     * labelled in order from 1 with their language's English display name. Example: tracks [video,
     * audio, audio] give keys 1 and 2, labelled #1 and #2. Picking a label maps back to its track
     * index through keyAt.
     */
    @Override
    public void onAudioTrackClick() {
        MediaPlayer.TrackInfo[] trackInfos = PlayerManager.get(getApplicationContext()).getTrackInfo();
        SparseArray<String> audioTracks = new SparseArray<>();
        if (trackInfos != null) {
            int audioCount = 0;
            for (int i = 0; i < trackInfos.length; i++) {
                if (trackInfos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    audioCount++;
                    Locale locale = new Locale(trackInfos[i].getLanguage());

                    audioTracks.put(i, getString(R.string.audio_track) + "#" + (audioCount) + "-[" + locale.getDisplayLanguage(Locale.US) + "]");
                }
            }

            // SparseArray keeps its keys sorted, so the labels appear in track order.
            String[] items = new String[audioTracks.size()];
            for (int i = 0; i < audioTracks.size(); i++) {
                items[i] = audioTracks.valueAt(i);
            }

            if (items.length == 0) {
                ToastHelper.show(Toast.makeText(this, "No audio track", Toast.LENGTH_SHORT));
            } else {
                int defaultSelect = PlayerManager.get(getApplicationContext()).getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_VideoAlertDialog);
                builder.setTitle(R.string.audio_track);
                // indexOfKey gives -1 when the selected track is not among the audio keys, and
                // then no item is preselected.
                builder.setSingleChoiceItems(items, audioTracks.indexOfKey(defaultSelect),
                        (dialog, which) -> {
                            PlayerManager.get(getApplicationContext()).selectTrack(audioTracks.keyAt(which));
                            dialog.dismiss();
                        });
                builder.setCancelable(true);
                builder.show();
            }
        } else {
            ToastHelper.show(Toast.makeText(this, "No tracks", Toast.LENGTH_SHORT));
        }
    }

    /**
     * While locked, back only shows a toast. Otherwise the activity finishes, the floating
     * receiver is unregistered if it is active, the current position is saved and the video
     * library is released.
     */
    @Override
    public void onBackPressed() {
        if (locked) {
            ToastHelper.show(Toast.makeText(this, R.string.unlock, Toast.LENGTH_SHORT));
            return;
        }

        super.onBackPressed();

        if (isFloatingActive()) {
            if (floatingCloseReceiver != null) {
                PlayerManager.get(getApplicationContext()).setFloatingEnabled(false);
                getApplicationContext().unregisterReceiver(floatingCloseReceiver);
            }
        }

        savePlayProgress(PlayerManager.get(getApplicationContext()).getCurrentPosition());

        VideoLibrary.release();
    }

    /**
     * Marks landscape for the covers and dismisses any visible info, playlist or settings panel.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        coverManager.getGroupValue().put("is_landscape", newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);

        if (infoFragment != null && infoFragment.isAdded()) {
            if (infoFragment.isVisible()) {
                infoFragment.dismiss();
            }
        }

        if (playlistFragment != null && playlistFragment.isAdded()) {
            if (playlistFragment.isVisible()) {
                playlistFragment.dismiss();
            }
        }

        if (settingsFragment != null && settingsFragment.isAdded()) {
            if (settingsFragment.isVisible()) {
                settingsFragment.dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        // Broadcasts the open action before any player setup.
        sendBroadcast(new Intent(AppActions.getOpenAction(this)));

        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        floatingCloseAction = getPackageName() + ".FLOATING_WINDOW_CLOSE";

        isVideoAction = TextUtils.equals(
                getIntent().getAction(), getPackageName() + ".intent.action.VIDEO");

        // Broadcasts the background-play action, then binds the service and also starts it.
        // Starting it as well keeps the service alive after onDestroy unbinds.
        sendBroadcast(new Intent(VideoPlayBackgroundService.ACTION_BACKGROUND_PLAY));
        serviceConnection = new PlaybackServiceConnection(this);
        Intent serviceIntent = new Intent(this, VideoPlayBackgroundService.class);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        startService(serviceIntent);

        videoContainer = findViewById(R.id.rl_video_container);

        orientationHelper = new OrientationHelper(this);

        // The volume is read once here to give the covers their first is_mute value.
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        // setupCovers must run before applyScreenOrientation and loadIntentVideo, because both use
        // coverManager.
        setupCovers();
        applyScreenOrientation();
        loadIntentVideo();
    }

    /**
     * Unbinds only when a service is connected. The player is released unless the overlay is
     * showing or window mode is on, which lets overlay playback outlive the activity. Orientation
     * sensing stops and open panels are dismissed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (playbackService != null) {
            unbindService(serviceConnection);
        }

        if ((floatingWindow == null || !floatingWindow.isShowing()) && !PlayerManager.get(getApplicationContext()).isWindowMode()) {
            PlayerManager.get(getApplicationContext()).release();
        }

        orientationHelper.stop();

        if (playlistFragment != null && playlistFragment.isAdded()) {
            if (playlistFragment.isVisible()) {
                playlistFragment.dismiss();
            }
        }

        if (settingsFragment != null && settingsFragment.isAdded()) {
            if (settingsFragment.isVisible()) {
                settingsFragment.dismiss();
            }
        }

        if (infoFragment != null && infoFragment.isAdded()) {
            if (infoFragment.isVisible()) {
                infoFragment.dismiss();
            }
        }

        // When playback continues in the background the timer is left running, so the sleep
        // countdown still applies after this screen is gone.
        if (sleepTimer != null && !PlayerManager.get(getApplicationContext()).isBackgroundPlaying()) {
            sleepTimer.cancel();
            sleepTimer = null;
        }
    }

    /**
     * Updates is_mute on the volume keys, and always passes the key to super so the system still
     * changes the volume. On volume down, a reading of 1 or less counts as muted after the press.
     * A stream volume is never negative, so volume up always sets is_mute to false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the volume is read before the key press changes it
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (audioManager != null) {
                    volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                if (coverManager != null) {
                    coverManager.getGroupValue().put("is_mute", volume <= 1);
                }
            }
            break;
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if (audioManager != null) {
                    volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                if (coverManager != null) {
                    coverManager.getGroupValue().put("is_mute", volume < 0);
                }
            }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pauses only full-screen playback and remembers whether it was playing; overlay playback
     * keeps going. Orientation sensing always stops.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if ((floatingWindow == null || !floatingWindow.isShowing()) && !PlayerManager.get(getApplicationContext()).isWindowMode()) {
            wasPlaying = PlayerManager.get(getApplicationContext()).isPlaying();
            PlayerManager.get(getApplicationContext()).pause();
        }

        orientationHelper.stop();
    }

    /**
     * Only the storage request code is handled. If permission is granted the video loads;
     * otherwise a toast shows and the activity finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == requestCodeStorage) {
            if (AppActions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                loadIntentVideo();
            } else {
                ToastHelper.show(Toast.makeText(this, R.string.no_permission, Toast.LENGTH_SHORT));
                finish();
            }
        }
    }

    /**
     * Resumes if playback was running at pause time. Orientation sensing restarts only when not
     * locked and the saved mode is "0".
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (wasPlaying) {
            PlayerManager.get(getApplicationContext()).resume();
        }
        if (!locked) {
            if (SharedPrefsUtil.get(getApplicationContext(), "screen_orientation", "0").equals("0")) {
                orientationHelper.start();
            }
        }
    }

    /**
     * Returns without saving when the index is past the list end or the source is a network
     * resource. The duration is reconciled first: the cached value fills an item that has none, an
     * item's value fills an empty cache, and otherwise the player's duration is taken. A copy then
     * gets play count plus one, the last position and the percentage watched. Example: position
     * 30000 with duration 120000 gives progress 25.
     */
    final void savePlayProgress(int position) {
        if (PlayerManager.get(getApplicationContext()).getCurrentIndex() >= PlayerManager.get(getApplicationContext()).getVideoItems().size()) {
            return;
        }
        VideoItem videoItem = PlayerManager.get(getApplicationContext()).getVideoItems().get(PlayerManager.get(getApplicationContext()).getCurrentIndex());

        if (PlayerManager.get(getApplicationContext()).isNetworkResource()) {
            return;
        }
        if (videoItem.getDuration() == 0 && duration != 0) {
            videoItem.setDuration(duration);
        } else if (videoItem.getDuration() != 0 && duration == 0) {
            duration = (int) videoItem.getDuration();
        } else {
            duration = PlayerManager.get(getApplicationContext()).getDuration();
        }

        // Progress fields are written to the copy; the list item itself only receives a missing
        // duration.
        VideoItem temp = new VideoItem(videoItem);
        temp.setPlayCount(videoItem.getPlayCount() + 1);
        temp.setLastPosition(position);
        temp.setProgress((int) ((position / (float) duration) * 100));

        // The view model is used when it exists. Without it, as when loadIntentVideo is still
        // waiting on permission, the write runs on the DbExecutor thread straight against the
        // database.
        if (viewModel != null) {
            if (videoItem.isHidden()) {
                VideoRecord videoRecord = new VideoRecord(temp);
                videoRecord.setPath(temp.getPath());
                videoRecord.setName(temp.getName());
                videoRecord.setHidden(temp.isHidden());
                viewModel.saveRecords(new VideoRecord[]{videoRecord});
            } else {
                viewModel.saveVideos(new VideoItem[]{temp});
            }
        } else {
            new DbExecutor().getExecutor().execute(() -> {
                MediaDatabase mediaDatabase = MediaDatabase.getInstance(
                        getApplicationContext());
                if (videoItem.isHidden()) {
                    VideoItem videoRecord = new VideoRecord(temp);
                    videoRecord.setPath(temp.getPath());
                    videoRecord.setName(temp.getName());
                    videoRecord.setHidden(temp.isHidden());
                    mediaDatabase.recordDao().insert(new VideoRecord[]{new VideoRecord(videoRecord)});
                } else {
                    mediaDatabase.videoDao().update(temp);
                }
            });
        }

        // Only items that are not hidden are stored as the last played path and folder.
        if (!videoItem.isHidden()) {
            SharedPrefsUtil.put(getApplicationContext(), "last_play", videoItem.getPath());
            SharedPrefsUtil.put(getApplicationContext(), "last_play_folder", PlayerManager.get(getApplicationContext()).getCurrentFolder());
        }
    }

    /**
     * Selecting the current index does nothing. Otherwise the progress of the playing item is
     * saved before switching.
     */
    @Override
    public void onPlayItemSelected(int position) {
        if (position == PlayerManager.get(getApplicationContext()).getCurrentIndex()) {
            return;
        }

        savePlayProgress(PlayerManager.get(getApplicationContext()).getCurrentPosition());

        PlayerManager.get(getApplicationContext()).playIndex(position);
    }

    @Override
    public void onScaleChanged(int mode) {
        PlayerManager.get(getApplicationContext()).setScale(mode);
    }

    @Override
    public void onSeekRequested(int position) {
        PlayerManager.get(getApplicationContext()).seekTo(position);
    }

    /**
     * Negative positions are ignored. Removing the only item saves progress and finishes. Removing
     * the current item saves it and plays the same index, or the previous one if it was last.
     * Removing an earlier item shifts the current index down by one without restarting playback;
     * removing a later item only updates the lists.
     */
    @Override
    public void onItemRemoved(int position) {
        if (position < 0) return;
        if (PlayerManager.get(getApplicationContext()).getPlaylist().size() <= 1) {
            playlistFragment.dismiss();
            savePlayProgress(PlayerManager.get(getApplicationContext()).getCurrentPosition());
            finish();
        } else {
            int currentIndex = PlayerManager.get(getApplicationContext()).getCurrentIndex();
            if (position == currentIndex) {
                savePlayProgress(PlayerManager.get(getApplicationContext()).getCurrentPosition());

                PlayerManager.get(getApplicationContext()).getVideoItems().remove(position);
                PlayerManager.get(getApplicationContext()).getPlaylist().remove(position);

                // Example: in a list of 3 playing index 2, removing index 2 leaves size 2, so
                // index 1 plays.
                if (currentIndex == PlayerManager.get(getApplicationContext()).getPlaylist().size()) {
                    currentIndex--;
                }
                PlayerManager.get(getApplicationContext()).playIndex(currentIndex);
            } else if (position < currentIndex) {
                PlayerManager.get(getApplicationContext()).getVideoItems().remove(position);
                PlayerManager.get(getApplicationContext()).getPlaylist().remove(position);
                PlayerManager.get(getApplicationContext()).setCurrentIndexSilently(--currentIndex);
            } else {
                PlayerManager.get(getApplicationContext()).getVideoItems().remove(position);
                PlayerManager.get(getApplicationContext()).getPlaylist().remove(position);
            }
        }
    }

    /**
     * Saves progress, then picks the neighbouring index. Play order 1 wraps at both ends. Other
     * orders show a hint and keep playing at the ends. Example: with 5 items and order 1, next
     * from 4 gives 0 and previous from 0 gives 4.
     */
    void switchTrack(boolean isNext) {
        int currentPlayIndex = PlayerManager.get(getApplicationContext()).getCurrentIndex();
        int playListSize = PlayerManager.get(getApplicationContext()).getPlaylist().size();
        savePlayProgress(PlayerManager.get(getApplicationContext()).getCurrentPosition());

        int nextIndex = 0;
        int playOrder = PlayerManager.get(getApplicationContext()).getPlayOrder();
        if (playOrder == 1) {
            // play order 1 wraps around at both ends of the list
            nextIndex = !isNext && currentPlayIndex == 0 ? playListSize - 1 : (isNext && currentPlayIndex >= playListSize - 1) ? 0 : isNext ? currentPlayIndex + 1 : currentPlayIndex - 1;
        } else {
            if (!isNext && currentPlayIndex == 0) {
                ToastHelper.show(Toast.makeText(this, R.string.previous_hint, Toast.LENGTH_SHORT));
                return;
            } else if (isNext && currentPlayIndex >= playListSize - 1) {
                ToastHelper.show(Toast.makeText(this, R.string.next_hint, Toast.LENGTH_SHORT));
                return;
            } else {
                nextIndex = isNext ? currentPlayIndex + 1 : currentPlayIndex - 1;
            }
        }

        PlayerManager.get(getApplicationContext()).playIndex(nextIndex);
    }

    @Override
    public void onSpeedChanged(float value) {
        PlayerManager.get(getApplicationContext()).setSpeed(value);
    }

    /**
     * Any running timer is cancelled first, so 0 switches the timer off. Any other value sets
     * sleepMinutes to the minutes, or to -1 for stopping after this track, and starts a countdown
     * of the given minutes that ticks each second. Example: 30 minutes gives 1,800,000 ms.
     */
    @Override
    public void onSleepTimerSet(int minutes, boolean afterThisTrack) {
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }
        if (minutes == 0) {
            sleepMinutes = 0;
        } else {
            if (!afterThisTrack) {
                sleepMinutes = minutes;
            } else {
                sleepMinutes = -1;
            }

            ToastHelper.show(Toast.makeText(this, getString(R.string.sleep_hint, minutes), Toast.LENGTH_SHORT));
            sleepMillis = minutes * 60 * 1000;
            sleepTimer = new SleepTimer(this, sleepMillis, 1000L);
            sleepTimer.start();
        }
    }
}
