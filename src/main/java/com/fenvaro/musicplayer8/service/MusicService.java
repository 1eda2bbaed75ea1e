/*
 * A long-lived Android service that owns the audio player and links it to the play queue, audio
 * focus, the media session, the notification, widgets, the floating window and the desktop lyric
 * overlay. Commands come in three ways: intents to onStartCommand, broadcasts to actionReceiver,
 * and direct calls through the PlaybackControl and DesktopLyricsListener methods. Most of them are
 * forwarded to PlaybackController. Queue changes and UI refreshes are posted as Runnables, so they
 * run one at a time on the service's thread. Player callbacks then fan out as broadcasts,
 * notification and session updates, and widget refreshes. The static instance is set in onCreate
 * and cleared in onDestroy, and every use of player checks for null because onDestroy releases it.
 */
package com.fenvaro.musicplayer8.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.widget.ImageView;

import com.fenvaro.musicwidget.utils.WidgetServiceManager;

import com.fenvaro.musicbase.activity.SuspensionPermissionActivity;
import kx.music.equalizer.player.ui.LockScreenActivity;
import com.fenvaro.musicplayer8.ui.activity.MainActivity;

import app.analytics.Analytics;
import app.media3.AudioPlayer;
import app.media3.PlayerHolder;
import effect.EffectConstants;
import util.EffectPrefs;
import app.floating.FloatingPlayerWindow;
import app.floating.PlaybackControl;
import app.store.LibraryStore;
import store.PlaylistStore;
import app.lyric.LyricBinder;
import app.lyric.desktop.DesktopLyricWindow;
import app.lyric.listener.DesktopLyricsListener;
import app.menus.PlayQueueHolder;
import app.menus.VolumeNotifier;
import model.Song2;
import app.util.PermissionChecker;
import app.playback.CoverArt;
import app.playback.control.MediaNotifier;
import app.playback.control.MediaSessionManager;
import app.playback.control.PlaybackController;
import app.player.FloatFader;
import app.player.ImageLoader;
import app.player.PermissionHelper;
import app.player.PlayerPreferences;
import app.player.PlayerSettings;
import app.player.PlayerSettings2;
import app.player.ShakeDetector;
import repository.PlaylistRepository;
import queue.PlayQueue;
import app.remote.RemoteMediaManager;
import app.remote.callback.RemoteMediaCallback;
import app.route.AudioRouteMonitor;
import app.service.BaseService;
import settings.AppSettings;
import app.stats.PlayCounter;
import app.ui.callback.PlaybackSpeedSettings;
import app.util.ToastUtil;
import app.widget.WidgetServiceImpl;

import kx.music.equalizer.player.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import kotlin.Unit;

public class MusicService extends BaseService implements PlaybackControl, DesktopLyricsListener {
    /**
     * Created in initAudioPlayer and released and set to null in onDestroy, so every method that
     * touches it first checks for null.
     */
    private AudioPlayer player;
    /**
     * The queue last handed to setPlaylist; loadInitialPlaylist does nothing once this is set.
     */
    private PlayQueue playlist;
    private AudioManager audioManager;
    private MediaNotifier notifier;
    private MediaSessionManager mediaSession;

    /**
     * Non-null only between onCreate and onDestroy, so callers of getInstance must handle null.
     */
    private static MusicService instance;
    /**
     * Set by every setPlaylist call and read by onPlayerPrepared; while true, each newly prepared
     * track starts playing on its own.
     */
    private boolean resumeOnFocus = false;

    public static MusicService getInstance() {
        return instance;
    }

    /**
     * 播放当前队列中的歌曲
     */
    private Runnable playbackStartTask = new Runnable() {
        @Override
        public void run() {
            // Publishes the queue through the shared holder before asking it for the current song,
            // so PlaybackController and the other readers of PlayQueueHolder see the same queue
            // this task plays.
            PlayQueueHolder.getInstance().setQueue(playlist);
            Song2 currentSong = PlayQueueHolder.getInstance().getCurrentSong();

            if (currentSong != null) {
                // Songs of type 7 are not counted as plays; addToFavorite also refuses this type.
                if (currentSong.getType() != 7) {
                    new PlayCounter(MusicService.this).addPlay(currentSong.getId());
                }
                // setDataSource runs here, on the service's thread, so quick queue changes reach
                // the player one at a time and never after onDestroy released it.
                notifyPlayer(currentSong);
            } else {
                // A queue with no current song stops the player and drops the foreground
                // notification instead of loading anything.
                MusicService.this.stopPlayback();
            }

            //更新歌词
            loadLyrics(false);
            // Lyrics are reloaded as a non-user request and the music-info broadcast goes out even
            // when nothing was loaded, so listeners can clear their display.
            sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_MUSIC_INFO"));
        }

        /**
         * 告知播放器下一首歌
         */
        private void notifyPlayer(Song2 song) {
            if (player != null) {
                // Loading a new source does not start playback; onPlayerPrepared decides whether
                // to resume, based on resumeOnFocus.
                player.setDataSource(MusicService.this, Uri.fromFile(new File(song.getPath())));
            }
        }
    };

    /**
     * The work is posted, not run inline, so the player is touched only from playbackStartTask;
     * two quick calls each run in order, and the later queue ends up playing.
     */
    public void setPlaylist(PlayQueue playlist, boolean autoStart) {
        this.playlist = playlist;
        this.resumeOnFocus = autoStart;
        post(playbackStartTask);
    }

    private Runnable notifierTask = new Runnable() {
        @Override
        public void run() {
            if (notifier != null) {
                // Posted by refreshNotification so several refresh requests in a row each rebuild
                // the notification on the service thread with the play state of that moment.
                notifier.refresh(isPlaying());
            }
        }
    };


    private Runnable coverRefreshTask = new Runnable() {
        @Override
        public void run() {
            WidgetServiceManager.refresh(MusicService.this);
        }
    };


    /**
     * Updates widget progress once and reposts itself every 1000 ms while playing; once playback
     * stops, the next run does not repost, which ends the loop.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            WidgetServiceManager.refreshProgress(MusicService.this);
            if (isPlaying()) {
                postDelayed(progressTask, 1000);
            }
        }
    };

    /**
     * Handles the app's own control and refresh actions together with screen-off, volume and
     * headset broadcasts; the filter in registerActionReceiver decides which of them arrive.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //播放
            if ("kx.music.equalizer.player.PLAY_ACTION".equals(action)) {
                PlaybackController.togglePlayPause();
                //上一首
            } else if ("kx.music.equalizer.player.PREVIOUS_ACTION".equals(action)) {
                PlaybackController.skipTrack(false);
                //下一首
            } else if ("kx.music.equalizer.player.NEXT_ACTION".equals(action)) {
                PlaybackController.skipTrack(true);
                //退出
            } else if ("kx.music.equalizer.player.STOP_ACTION".equals(action)) {
                MusicService.this.stopPlayback();
                //退出所有
            } else if ("kx.music.equalizer.player.EXIT_ACTION".equals(action)) {
                MusicService.this.stopSelf();
                // Stops the service and tells the rest of the app to exit; onDestroy then releases
                // the player and saves the position.
                MusicService.this.sendBroadcast(new Intent("kx.music.equalizer.player.action.MAIN_EXIT_ACTION"));
            } else if ("kx.music.equalizer.player.ADD_TO_FAVORITE".equals(action)) {
                MusicService.this.addToFavorite();
            } else if ("kx.music.equalizer.player.CREATE_LYRICS_WINDOW".equals(action)) {
                MusicService.this.toggleLyricWindow();
            } else if ("kx.music.equalizer.player.CHANGE_PLAY_MODE".equals(action)) {
                MusicService.this.togglePlayMode();
            } else if ("kx.music.equalizer.player.UPDATE_COVER".equals(action)) {
                // Cover and music-info changes refresh the notification, push new metadata with
                // the cover to the media session, and repost the widget refresh; music-info also
                // rebinds lyrics as a user request.
                MusicService.this.refreshNotification();
                MusicService.this.updateCoverInfo();
                MusicService.this.refreshProgress();
            } else if ("kx.music.equalizer.player.CHANGE_MUSIC_INFO".equals(action)) {
                MusicService.this.refreshNotification();
                MusicService.this.updateCoverInfo();
                MusicService.this.refreshProgress();
                //加载歌词
                MusicService.this.loadLyrics(true);
                //绑定歌词
            } else if ("kx.music.equalizer.player.BIND_LYRIC".equals(action)) {
                MusicService.this.loadLyrics(true);
            } else if ("kx.music.equalizer.player.UPDATE_PLAYLIST".equals(action)) {
                // This service sends UPDATE_PLAYLIST itself from addToFavorite, so toggling a
                // favourite comes back here and refreshes the notification, session state and
                // widgets.
                MusicService.this.refreshNotification();
                MusicService.this.updateSessionState();
                MusicService.this.refreshProgress();
            } else if ("kx.music.equalizer.player.UPDATE_LYRIC_STATE".equals(action)) {
                MusicService.this.refreshNotification();
                MusicService.this.updateSessionState();
                //屏幕关闭
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // The lock-screen activity is launched only while music plays and the setting is
                // on, and the launch is posted 200 ms later instead of run at once.
                if (isPlaying() && PlayerSettings2.getInstance().isLockscreenEnabled()) {
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            //跳转Activity
                            PlaybackController.launchActivity(MusicService.this, LockScreenActivity.class);
                        }
                    };
                    postDelayed(task, 200);
                }
                //音量变化
            } else if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                // Volume broadcasts for other streams are ignored; -1 is the fallback when the
                // extra is missing, which matches no stream.
                int stream = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                if (stream == AudioManager.STREAM_MUSIC) {
                    updateVolumeState(false);
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                updateVolumeState(false);
            }
        }
    };

    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

        // Records whether music was playing when focus was lost or ducked, so that a later gain
        // knows whether to resume.
        private boolean wasPlayingBeforeLoss = false;

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                //获得音频焦点
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (player != null) {
                        // Full volume is restored first, undoing the 0.2 duck level set below.
                        player.setVolume(1.0f);
                    }
                    // 不在播放状态 而且 记录上次是播放状态，则继续播放
                    if (!isPlaying() && wasPlayingBeforeLoss) {
                        resumePlayback();
                    }
                    //重置
                    wasPlayingBeforeLoss = false;
                    break;
                //音频焦点失去
                case AudioManager.AUDIOFOCUS_LOSS:
                    // 如果正在播放，则停止播放，并记录上次是播放状态
                    if (isPlaying()) {
                        // A permanent loss pauses and remembers that playback was running; if
                        // nothing was playing, the flag is cleared so that a gain does not start
                        // music.
                        wasPlayingBeforeLoss = true;
                        pausePlayback();
                    } else {
                        //表示上次是暂停状态
                        wasPlayingBeforeLoss = false;
                    }
                    break;
                // 暂时失去焦点，暂停播放
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // A transient loss pauses but leaves the flag as it was, so a later gain
                    // resumes only if an earlier loss or duck set it.
                    if (isPlaying()) {
                        pausePlayback();
                    }
                    break;
                // 瞬间失去焦点，降低音量
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Ducking keeps playback running at 20 percent volume and records whether it
                    // was playing.
                    wasPlayingBeforeLoss = isPlaying();
                    if (player != null) {
                        player.setVolume(0.2f);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("xxx", "service onCreate: ");
        instance = this;
        // The manager is fetched before any method that requests focus or reads volume can run.
        audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        //MediaSession
        mediaSession = new MediaSessionManager(this);
        // The media session and notifier are created before the player, because the player's
        // callbacks call updateSessionState and refreshNotification, which use them.
        notifier = new MediaNotifier(this);

        //初始化播放器
        initAudioPlayer();

        //初始化列表
        this.loadInitialPlaylist(false);
        //注册所有广播
        registerActionReceiver();

        initEffects(true, false);
        initEffectSession();

        // Without notification permission the service drops its foreground notification right
        // away.
        if (!PermissionHelper.isNotificationAllowed(this)) {
            notifier.removeForeground();
        }

        initShakeDetector();
        //初始化MediaSession
        initMediaSession();
        checkFloatingPermission();
        checkLyricsPermission();

        // Each creation registers a new WidgetServiceImpl with the widget manager.
        WidgetServiceManager.register(new WidgetServiceImpl());
    }

    @Override
    public void onDestroy() {
        // Clearing instance early makes getInstance return null while the rest of the teardown
        // runs.
        super.onDestroy();
        Log.d("xxx", "service onDestroy: ");
        instance = null;

        if (notifier != null) {
            notifier.removeForeground();
            notifier = null;
        }

        if (mediaSession != null) {
            mediaSession.release();
        }

        // The position is saved before release, because once player is null getCurrentPosition
        // returns 0.
        if (player != null) {
            //如果此时服务已经被销毁了，则试图保存下上次播放的相关信息。比如服务器关闭，再次进来可以恢复上次的状态
            PlayerPreferences.setPlayProgress(this, getCurrentPosition());
            player.release();
            player = null;
        }
        //放弃音频焦点
        abandonAudioFocus();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which is caught here so the rest of the cleanup still runs.
        try {
            unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The remote session, fader, route monitor, shake sensor, floating window and lyric
        // overlay are all released, so no callback reaches the service after it is destroyed.
        RemoteMediaManager.release();
        FloatFader.getInstance().cancel();
        AudioRouteMonitor.release(this);
        ShakeDetector.getInstance().stop();

        //停止悬浮窗服务
        stopFloatingService();
        //释放桌面歌词窗口
        releaseLyricsWindow();

        LyricBinder.resetLyric(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service with a null intent, which only skips
        // the action handling.
        if (intent != null) {
            String action = intent.getAction();
            Log.d("xxx", "onStartCommand: " + action);

            if ("kx.music.equalizer.player.PLAY_ACTION".equals(action)) {
                PlaybackController.togglePlayPause();
            } else if ("kx.music.equalizer.player.PREVIOUS_ACTION".equals(action)) {
                PlaybackController.skipTrack(false);
            } else if ("kx.music.equalizer.player.NEXT_ACTION".equals(action)) {
                PlaybackController.skipTrack(true);
            } else if ("kx.music.equalizer.player.CHANGE_PLAY_MODE".equals(action)) {
                MusicService.this.togglePlayMode();
            } else if ("kx.music.equalizer.player.ADD_TO_FAVORITE".equals(action)) {
                MusicService.this.addToFavorite();
            }
        }

        // This subset of the receiver's actions can also arrive as explicit service intents, for
        // example from notification buttons or widgets.
        return START_STICKY;
    }

    public boolean isPlaying() {
        // This and the three getters below return false or 0 while no player exists, so callers
        // get neutral values before onCreate finishes and after onDestroy.
        return this.player != null ? this.player.isPlaying() : false;
    }

    private void updateCoverInfo() {
        Song2 currentSong = PlaybackController.getCurrentSong();
        if (currentSong != null && mediaSession != null) {
            // The cover URI and the player's current duration are sent together, so metadata is
            // only complete once the player knows the track length.
            String uri = CoverArt.getSongCover(this, currentSong.getId(), currentSong.getAlbumId());
            mediaSession.updateMetadataWithCover(currentSong.getTitle(), currentSong.getArtist(), uri, getDuration());
        }
    }

    public long getCurrentPosition() {
        return this.player != null ? this.player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return this.player != null ? this.player.getDuration() : 0;
    }

    public int getAudioSessionId() {
        return this.player != null ? this.player.getAudioSessionId() : 0;
    }

    /**
     * Registered once from onCreate; onDestroy unregisters it.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();

        // music action
        filter.addAction("kx.music.equalizer.player.PLAY_ACTION");
        filter.addAction("kx.music.equalizer.player.PREVIOUS_ACTION");
        filter.addAction("kx.music.equalizer.player.NEXT_ACTION");
        filter.addAction("kx.music.equalizer.player.STOP_ACTION");
        filter.addAction("kx.music.equalizer.player.EXIT_ACTION");
        filter.addAction("kx.music.equalizer.player.ADD_TO_FAVORITE");
        filter.addAction("kx.music.equalizer.player.CREATE_LYRICS_WINDOW");
        filter.addAction("kx.music.equalizer.player.CHANGE_PLAY_MODE");
        filter.addAction("kx.music.equalizer.player.UPDATE_COVER");
        filter.addAction("kx.music.equalizer.player.CHANGE_MUSIC_INFO");
        filter.addAction("kx.music.equalizer.player.BIND_LYRIC");
        filter.addAction("kx.music.equalizer.player.UPDATE_PLAYLIST");
        filter.addAction("kx.music.equalizer.player.UPDATE_LYRIC_STATE");

        //屏幕关闭
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        //音量变化
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        //拔入拔出
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // From Android 13 on, the receiver is registered as not exported, so other apps cannot
        // send it the app's custom control actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }
    }

    /**
     * Reads the music stream level, turns off any boost when the volume is below maximum, and
     * reports the level as a percentage.
     */
    private void updateVolumeState(boolean minus) {
        if (audioManager == null) {
            audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        }

        int currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // boostLevel and setBoostLevel are inherited members; the boost is reset and its saved
        // level set to 0 whenever the system volume is lowered from the top.
        if (currentVolume < maxVolume && boostLevel > 0) {
            EffectPrefs.setVolumeLevel(this, 0);
            this.setBoostLevel(0);
        }
        // Integer percentage rounded down: a level of 7 out of 15 gives 700 / 15 = 46.
        VolumeNotifier.notifyVolume(this, currentVolume * 100 / maxVolume, minus);
    }

    private void requestAudioFocus() {
        if (audioManager != null) {
            // Uses the older stream-based request; focusListener then receives every later focus
            // change, and onDestroy abandons it.
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    /**
     * Opens the permission screen as a new task because a service has no activity stack; 100 is
     * sent for the floating window and 101 for lyrics.
     */
    private void showPermissionActivity(int type) {
        Intent intent = new Intent(this, SuspensionPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("permissionType", type);
        PlaybackController.startActivitySafely(this, intent);
    }

    /**
     * Speed and pitch are read before the player is built, so the first track already plays at the
     * saved settings.
     */
    private void initAudioPlayer() {
        //初始化播放器前就获取下速率
        float speed = PlaybackSpeedSettings.getInstance().speed;
        float pitch = PlaybackSpeedSettings.getInstance().pitch;
        this.player = new AudioPlayer(speed, pitch).setListener(new AudioPlayer.AudioPlayerListener() {
            @Override
            public void onPlayerError(AudioPlayer audioPlayer) {
                Log.d("xxx", "onError: ");
            }

            @Override
            public void onPlayerSeekComplete(AudioPlayer audioPlayer) {

            }

            @Override
            public void onSpeedChanged(AudioPlayer audioPlayer, float speed) {
                Log.d("xxx", "onSpeedUpdated: " + speed);
                MusicService.this.updateSessionState();
            }

            @Override
            public void onPlayerCompletion(AudioPlayer audioPlayer) {
                // When the route monitor asks for it, playback pauses at the end of a track
                // instead of moving on.
                if (AudioRouteMonitor.shouldPauseOnCompletion()) {
                    pausePlayback();
                } else {
                    int mode = PlaybackController.getRepeatMode();
                    // Modes 0, 1 and 3 advance to the next track; mode 2 calls togglePlayPause and
                    // returns; any other value leaves the player as it is.
                    if (mode != 0 && mode != 1) {
                        if (mode == 2) {
                            PlaybackController.togglePlayPause();
                            return;
                        } else if (mode != 3) {
                            return;
                        }
                    }
                    // When skipTrack reports that it could not move forward, the player pauses
                    // instead.
                    if (!PlaybackController.skipTrack(true)) {
                        pausePlayback();
                    }
                }
            }

            @Override
            public void onPlayerPrepared(AudioPlayer audioPlayer) {
                // Starts the prepared track only when the last setPlaylist asked for auto-start;
                // the cover and duration are sent to the session in both cases.
                if (resumeOnFocus) {
                    MusicService.this.resumePlayback();
                }
                updateCoverInfo();
            }

            @Override
            public void onStateChanged(AudioPlayer audioPlayer, int state, boolean isPlayingChanged) {
                // Only a change into or out of playing (or a seek) broadcasts and refreshes.
                if (isPlayingChanged) {
                    sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAY_STATE"));
                    refreshNotification();
                    MusicService.this.updateSessionState();
                    refreshProgress();
                }
            }
        });

    }

    /**
     * The widget refresh is posted every time; the progress loop is started only while playing, so
     * paused widgets show a fixed position.
     */
    private void refreshProgress() {
        post(coverRefreshTask);
        if (isPlaying()) {
            postDelayed(progressTask, 1000);
        }
    }

    private void initShakeDetector() {
        ShakeDetector.getInstance().start(this, new ShakeDetector.ShakeListener() {
            @Override
            public int getSensitivity() {
                return PlayerSettings2.getInstance().getShakeThreshold();
            }

            //摇晃开关
            @Override
            public boolean isEnabled() {
                return PlayerSettings2.getInstance().isShakeEnabled();
            }

            @Override
            public void onShake() {
                if (MusicService.this.isPlaying()) {
                    PlaybackController.skipTrack(true);
                }

            }
        });
    }

    /**
     * 异步加载最新的播放列表
     */
    private static class SongListLoader extends AsyncTask<Void, Void, List<Song2>> {

        /**
         * A weak reference, so a load that is still running does not keep a destroyed service in
         * memory; both steps do nothing once the reference is cleared.
         */
        private WeakReference serviceRef;
        private boolean playWhenReady;
        private boolean localOnly;

        public SongListLoader(MusicService service, boolean autoPlay, boolean fromLocalStore) {
            this.serviceRef = new WeakReference(service);
            this.playWhenReady = autoPlay;
            this.localOnly = fromLocalStore;
        }

        @Override
        protected List<Song2> doInBackground(Void... params) {
            // Returns null when the service is already gone, and onPostExecute then returns early.
            MusicService service = (MusicService) serviceRef.get();
            List<Song2> songs = null;
            if (service != null) {
                if (localOnly) {
                    songs = LibraryStore.loadAllSongs(service);
                } else {
                    // Recent songs come first; if there are none, the whole local library is used
                    // instead.
                    songs = PlaylistRepository.loadRecentSongs(service);
                    if (songs == null || songs.isEmpty()) {
                        songs = LibraryStore.loadAllSongs(service);
                    }
                }
            }
            return songs;
        }

        @Override
        protected void onPostExecute(List<Song2> songs) {
            super.onPostExecute(songs);
            MusicService service = (MusicService) serviceRef.get();
            if (service == null) {
                return;
            }

            if (songs != null && songs.size() > 0) {
                // The loaded list always starts at index 0 and replaces the current queue through
                // setPlaylist.
                PlayQueue newPlaylist = new PlayQueue(songs, 0);
                service.setPlaylist(newPlaylist, playWhenReady);
            } else if (playWhenReady) {
                // An empty result shows a toast only when the user asked to play; a silent
                // start-up load says nothing.
                ToastUtil.show(service, R.string.music_eq_s_no_song_to_play);
            }
        }
    }

    //初始化列表
    public void loadInitialPlaylist(boolean autoPlay) {
        // Runs at most once per queue: after any setPlaylist call, later calls return here.
        if (playlist != null) {
            return;
        }
        if (PlayQueueHolder.getInstance().getQueue() != null) {
            // When a saved queue exists, the saved progress becomes the pending seek, so the
            // restored track resumes where it stopped; the value is narrowed to int.
            PlayerHolder.getInstance().setPendingSeekPosition((int) PlayerPreferences.getPlayProgress(this));
            this.setPlaylist(PlayQueueHolder.getInstance().getQueue(), autoPlay);
        } else {
            new SongListLoader(this, autoPlay, false).execute();
        }
    }

    //初始化MediaSession
    private void initMediaSession() {
        // Called after initAudioPlayer so the session id comes from a real player, not the 0
        // fallback.
        RemoteMediaManager.getInstance().setAudioSessionId(getAudioSessionId());
        RemoteMediaManager.getInstance().setCallback(new RemoteMediaCallback() {

            @Override
            public String getTrackTitle() {
                return PlaybackController.getCurrentSong() != null ? PlaybackController.getCurrentSong().getTitle() : null;
            }

            @Override
            public String getTrackArtist() {
                return PlaybackController.getCurrentSong() != null ? PlaybackController.getCurrentSong().getArtist() : null;
            }

            @Override
            public void playNext() {
                PlaybackController.skipTrack(true);
            }

            @Override
            public String getInfoUpdateAction() {
                return "kx.music.equalizer.player.UPDATE_MUSIC_INFO";
            }

            @Override
            public void onTogglePlay() {
                PlaybackController.togglePlayPause();
            }

            @Override
            public boolean isPlayerPlaying() {
                return isPlaying();
            }

            @Override
            public String getStateUpdateAction() {
                return "kx.music.equalizer.player.UPDATE_PLAY_STATE";
            }
        });
    }

    /**
     * The floating window opens only when enabled; without overlay permission the setting is kept
     * and the permission screen is shown.
     */
    public void checkFloatingPermission() {
        if (PlayerSettings.getInstance().openFloating) {
            if (PermissionChecker.getInstance().canDrawOverlays(this)) {//判断是否开启悬浮窗权限
                this.startFloatingService();
            } else {
                this.showPermissionActivity(100);
            }
        }

    }

    /**
     * Unlike the floating check, a missing overlay permission switches the lyric setting off
     * before the permission screen opens; with permission, the overlay appears only while playing.
     */
    public void checkLyricsPermission() {
        if (PlayerSettings.getInstance().showLyric) {
            if (PermissionChecker.getInstance().canDrawOverlays(this)) {
                if (this.isPlaying()) {
                    this.showLyricsOverlay();
                }
            } else {
                PlayerSettings.getInstance().setShowLyric(this, false);
                this.showPermissionActivity(101);
            }
        }

    }

    private void showLyricsOverlay() {
        DesktopLyricWindow.show(this, PlayerSettings.getInstance().lockLyric, this);
    }

    private void startFloatingService() {
        FloatingPlayerWindow.show(this, this);
    }

    /**
     * Turns a lyric-binding result into at most one analytics event; returning null satisfies the
     * Kotlin Unit return type of the callback.
     */
    private Unit handleLyricResult(Song2 song, Integer result) {
        Pair attachedData = null;
        // A result of -2 is logged only the first time for each song id, because a per-song
        // preference flag is set after the first report; for example, song 42 stores
        // fail_scrip_lyric_42.
        if (result == -2) {
            long songId = song.getId();
            if (!(boolean) PlayerPreferences.getPlayerPreference(this, "fail_scrip_lyric_" + songId, false)) {
                PlayerPreferences.setPlayerPreference(this, "fail_scrip_lyric_" + songId, true);
                attachedData = new Pair<>("type_", "download_failed");
            }
        } else if (result == 1) {
            attachedData = new Pair<>("type_", "search_local_succeed");
        } else if (result == 2) {
            attachedData = new Pair<>("type_", "download_succeed");
        }

        if (attachedData != null) {
            Analytics.logEvent(this, "automatically_bind_lyrics2", attachedData);
        }

        // Results other than -2, 1 and 2 log nothing.
        return null;
    }

    /**
     * userTrigger is true for broadcasts and false for the automatic reload after a track change,
     * and is passed on to the binder.
     */
    private void loadLyrics(final boolean userTrigger) {
        final Song2 song = PlaybackController.getCurrentSong();
        if (song != null) {
            // The callback captures the song at call time, so a result that arrives after a skip
            // is still logged against the song it was for.
            LyricBinder.bindLyric(this, song.getId(), song.lyricTitle, song.lyricArtist,
                    AppSettings.getLyricSource(),
                    userTrigger, false,
                    result -> handleLyricResult(song, result));

        } else {
            LyricBinder.resetLyric(MusicService.this);
        }


    }

    /**
     * Cycles through three states: hidden becomes shown after the permission check, shown and
     * locked becomes unlocked and stays shown, and shown and unlocked becomes hidden.
     */
    private void toggleLyricWindow() {
        PlayerSettings settings = PlayerSettings.getInstance();
        if (settings.showLyric) {
            if (settings.lockLyric) {
                PlayerSettings.getInstance().setLockLyric(this, false);
                DesktopLyricWindow.unlock();
            } else {
                PlayerSettings.getInstance().setShowLyric(this, false);
                releaseLyricsWindow();
            }
        } else {
            PlayerSettings.getInstance().setShowLyric(this, true);
            checkLyricsPermission();
        }

        sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_LYRIC_SWITCH"));
        sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_LYRIC_STATE"));
    }

    //释放桌面歌词窗口
    public void releaseLyricsWindow() {
        DesktopLyricWindow.release();
    }

    //停止悬浮窗服务
    public void stopFloatingService() {
        FloatingPlayerWindow.hide();
    }

    /**
     * Sets an explicit mode, while togglePlayMode cycles; both broadcast the change and refresh
     * widgets.
     */
    public void setPlayMode(int mode) {
        PlayerSettings.getInstance().setPlayMode(this, mode);
        sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAY_MODE"));
        refreshProgress();
    }

    /**
     * Posting through notifierTask lets callers on any thread ask for a refresh.
     */
    public void refreshNotification() {
        post(notifierTask);
    }

    /**
     * Needs both the session and the player; before creation or after destroy, nothing is sent.
     */
    public void updateSessionState() {
        if (mediaSession != null && player != null) {
            mediaSession.updatePlaybackState(player.getCurrentPosition(),
                    player.isPlaying(),
                    player.getPlaybackSpeed());
        }
    }

    /**
     * Reports title, artist, audio session id and play state to the effect side only when there is
     * a current song.
     */
    @Override
    public void showNotification() {
        Song2 song = PlaybackController.getCurrentSong();
        if (song != null) {
            EffectConstants.notifyPlayback(this, song.getTitle(), song.getArtist(), getAudioSessionId(), isPlaying());
        }
    }

    /**
     * With fade on, the play state is set to 3 and the actual pause happens when the fade
     * finishes. notifier.stopForegroundKeepNotification is called even if nothing was playing.
     */
    public void pausePlayback() {
        // Pausing while already paused does nothing to the player, but the block below still runs.
        if (player != null) {
            if (player.isPlaying()) {
                if (PlayerSettings2.getInstance().isFadeEnabled()) {
                    this.player.setState(3);
                    // The fade lowers volume step by step through onUpdate, and the real pause
                    // waits for onFinish.
                    FloatFader.getInstance().fadeOut(new FloatFader.FadeListener() {
                        @Override
                        public void onFinish() {
                            // onDestroy cancels the fader and nulls the player, so these callbacks
                            // check for null before using it.
                            if (player != null) {
                                player.pause();
                            }

                            showNotification();
                        }

                        @Override
                        public void onUpdate(float volume) {
                            if (player != null) {
                                player.setVolume(volume);
                            }

                        }
                    });
                } else {
                    player.pause();
                    showNotification();
                }
            }

            // The service leaves the foreground but keeps its notification, so the user can resume
            // from it.
            if (notifier != null) {
                notifier.stopForegroundKeepNotification();
            }

        }
    }

    /**
     * Focus is requested before starting, so focusListener can pause or duck this playback later.
     */
    public void resumePlayback() {
        requestAudioFocus();

        if (player != null) {
            // An unprepared player cannot start, so the holder's queue is resubmitted with
            // auto-start and onPlayerPrepared resumes once it is loaded.
            if (player.isPrepared()) {
                if (!player.isPlaying()) {
                    player.start();
                    if (PlayerSettings2.getInstance().isFadeEnabled()) {
                        FloatFader.getInstance().fadeIn(new FloatFader.FadeListener() {
                            @Override
                            public void onFinish() {
                                showNotification();
                            }

                            @Override
                            public void onUpdate(float volume) {
                                if (player != null) {
                                    player.setVolume(volume);
                                }

                            }
                        });
                    } else {
                        // Without a fade, full volume is set again, because an earlier fade-out or
                        // duck may have left it lower.
                        player.setVolume(1.0f);
                        showNotification();
                    }

                    // Runs only on a real start, not when the player was already playing; the
                    // lyric overlay check follows because it shows the overlay only while playing.
                    onPlaybackStarted();
                    checkLyricsPermission();
                }

                // Foreground is entered again even when the player was already playing, which
                // matches the notifier state to the play state.
                if (notifier != null) {
                    notifier.startForeground();
                }

            } else {
                // resumePlayback can therefore trigger a full reload of the current queue.
                this.setPlaylist(PlayQueueHolder.getInstance().getQueue(), true);
            }
        }

    }

    /**
     * Unlike pause, stopping removes the foreground notification completely.
     */
    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }

        if (notifier != null) {
            notifier.removeForeground();
        }

    }

    //重新加载歌单
    public void reloadPlaylist() {
        // Reloads from the local library only, skipping the recent list, and plays the first song.
        new SongListLoader(MusicService.this, true, true).execute();
    }

    //喜好
    public void addToFavorite() {
        Song2 currentSong = PlaybackController.getCurrentSong();
        if (currentSong != null) {
            // Type 7 songs cannot be favourited; the user gets a toast and nothing is stored.
            if (currentSong.getType() == 7) {
                ToastUtil.show(this, R.string.video_style_can_not_option);
                return;
            }

            PlaylistStore.toggleFavorite(this, currentSong.getId());
            // This broadcast is caught by this service's own receiver as well as by other
            // listeners.
            sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
        }
    }

    public void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
        }

    }

    public void togglePlayMode() {
        PlayerSettings.getInstance().cyclePlayMode(this);
        //发生改变通知各种按钮
        sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAY_MODE"));
        refreshProgress();
    }

    @Override
    public String getCurrentSongTitle() {
        Song2 song = PlaybackController.getCurrentSong();
        if (song != null) {
            return song.getTitle();
        }
        return null;
    }

    @Override
    public void setSeekPosition(long position) {
        // The long position is narrowed to int before seeking.
        seekTo((int) position);
    }

    @Override
    public void skipTrack(boolean forward) {
        PlaybackController.skipTrack(forward);
    }

    @Override
    public void setRepeat(boolean forward) {
        PlaybackController.skipTrack(forward);
    }

    @Override
    public void playToggle() {
        PlaybackController.togglePlayPause();
    }

    @Override
    public void setDesktopLyricSize(float lyricSize) {
        PlayerPreferences.setPlayerPreference(this, "desktop_lyric_size", lyricSize);
    }

    @Override
    public void setDesktopLyricColor(int color) {
        PlayerPreferences.setPlayerPreference(this, "desktop_lyric_color", color);
    }

    @Override
    public boolean isFavorite() {
        return PlaybackController.isFavorite(this);
    }

    @Override
    public void lockLyrics() {
        ToastUtil.show(this, R.string.lyrics_lock);
        PlayerSettings.getInstance().setLockLyric(this, true);
        // The receiver in this service also handles this action and refreshes the notification and
        // session state.
        sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_LYRIC_STATE"));
    }

    @Override
    public void loadSongCover(ImageView view, long songId, long albumId) {
        ImageLoader.loadImage(this, CoverArt.getSongCover(this, songId, albumId), R.drawable.ic_mp_song_list, 36, view);
    }

    @Override
    public List<Song2> getRecentSongs() {
        return PlaylistRepository.loadRecentSongs(this);
    }

    @Override
    public int getPlayMode() {
        return PlayerSettings.getInstance().playMode;
    }

    @Override
    public boolean isPlayingNow() {
        return isPlaying();
    }

    @Override
    public void playSongList(List<Song2> songs, int startIndex) {
        PlaybackController.playList(songs, startIndex);
    }

    @Override
    public List<Song2> getQueue() {
        return PlaybackController.getQueue();
    }

    @Override
    public int getAudioSession() {
        return getAudioSessionId();
    }

    @Override
    public List<Song2> getFavoriteSongs() {
        return PlaylistRepository.loadFavoriteSongs(this);
    }

    /**
     * Passes the current playback position together with the requested delta to the inherited
     * applyLyricOffset.
     */
    @Override
    public void setLyricOffset(int timeDelta) {
        if (player != null) {
            applyLyricOffset(player.getCurrentPosition(), timeDelta);
        }
    }

    @Override
    public float getDesktopLyricSize() {
        // Stored values come back as Object and are cast; a missing key falls back to the window's
        // default size.
        return (float) PlayerPreferences.getPlayerPreference(this, "desktop_lyric_size", DesktopLyricWindow.getDefaultSize());
    }

    @Override
    public int getDesktopLyricColor() {
        // With no saved colour, the first entry of the window's colour list is used.
        return (int) PlayerPreferences.getPlayerPreference(this, "desktop_lyric_color", DesktopLyricWindow.getColors()[0]);
    }

    @Override
    public List<Song2> getLocalSongs() {
        return LibraryStore.loadAllSongs(this);
    }

    @Override
    public boolean isPlayingFlag() {
        return isPlaying();
    }

    @Override
    public int getPlayPosition() {
        return PlaybackController.getPlayPosition();
    }

    @Override
    public void disableLyrics() {
        // Unlike toggleLyricWindow, this method does not call releaseLyricsWindow; it only changes
        // the setting and sends the two broadcasts.
        PlayerSettings.getInstance().setShowLyric(this, false);
        sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_LYRIC_SWITCH"));
        sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_LYRIC_STATE"));
    }

    @Override
    public void removeLyricSlide() {
        // Saves that the slide was clicked, then confirms with a toast and a REMOVE_SLIDE
        // broadcast.
        PlayerSettings.getInstance().markSlideClicked(this);
        ToastUtil.show(this, R.string.remove_success);
        sendBroadcast(new Intent("kx.music.equalizer.player.REMOVE_SLIDE"));
    }

    @Override
    public Song2 getCurrentSong() {
        return PlaybackController.getCurrentSong();
    }

    @Override
    public void onPlayModeChanged() {
        // Cycles to the next mode instead of setting a given one.
        togglePlayMode();
    }

    @Override
    public void onFavoriteRequested() {
        addToFavorite();
    }

    @Override
    public long getPositionMillis() {
        return getCurrentPosition();
    }

    @Override
    public long getDurationValue() {
        return getDuration();
    }

    @Override
    public void togglePlay() {
        PlaybackController.togglePlayPause();
    }

    @Override
    public void openMainActivity() {
        PlaybackController.launchActivity(this, MainActivity.class);
    }

    @Override
    public String getMusicInfoBroadcast() {
        return "kx.music.equalizer.player.UPDATE_MUSIC_INFO";
    }

    @Override
    public long getDurationMillis() {
        return getDuration();
    }

    @Override
    public long getPlaybackPosition() {
        return getCurrentPosition();
    }

    @Override
    public String getPlayStateAction() {
        // Same action that onStateChanged broadcasts, so listeners registered with it hear each
        // change between playing and paused.
        return "kx.music.equalizer.player.UPDATE_PLAY_STATE";
    }

    @Override
    public String getPlayStateBroadcast() {
        return "kx.music.equalizer.player.UPDATE_PLAY_STATE";
    }

    @Override
    public String getPlaylistAction() {
        // Matches the action addToFavorite sends and actionReceiver handles.
        return "kx.music.equalizer.player.UPDATE_PLAYLIST";
    }

    @Override
    public String getMusicInfoAction() {
        // Matches the action playbackStartTask sends after each queue start.
        return "kx.music.equalizer.player.UPDATE_MUSIC_INFO";
    }

    @Override
    public void openMainScreen() {
        PlaybackController.launchActivity(this, MainActivity.class);
    }
}
