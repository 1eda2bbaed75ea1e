/*
 * Plays MediaStore audio through an AudioPlayer from a queue of audio ids with a current index.
 * load turns the id at that index into a Music row and hands its content URI to the player, and
 * the player's prepared, completion and error callbacks drive the next step. Commands arrive by
 * the binder, by a receiver registered in onCreate, by start intents and through the widget
 * library's player interface, and they lead into open, play, pause, next, prev and stop. Each
 * notifyChange broadcasts to the screens, redraws the widgets, rebuilds the notification and
 * restarts the progress ticker. The queue and its index are kept in preferences so the continue
 * command can restore them.
 */
package kx.music.equalizer.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.media3.AudioPlayer;
import app.playback.control.PlaybackController;
import app.player.PlayerSettings2;
import app.util.RandomUtils;
import com.fenvaro.musicwidgetlib.utils.PlayerManager;
import com.fenvaro.musicwidgetlib.widget.Widget2x2Transparent;
import com.fenvaro.musicwidgetlib.widget.Widget4x1Transparent;
import com.fenvaro.musicwidgetlib.widget.Widget4x1White;
import com.fenvaro.musicwidgetlib.widget.Widget4x4Grid;
import com.fenvaro.musicwidgetlib.widget.Widget4x4List;
import kx.music.equalizer.player.lrc.SharedPrefsUtil;
import kx.music.equalizer.player.model.Music;
import kx.music.equalizer.player.ui.LockScreenActivity;
import kx.music.equalizer.player.ui.OnePiexlActivity;
import kx.music.equalizer.player.util.MusicLibrary;
import kx.music.equalizer.player.util.Logger;
import pendingintent.PendingIntents;

/**
 * Plays the device's music as a queue of MediaStore audio ids, takes the commands the notification,
 * shortcuts and screens send, and tells the screens what plays through the playstatechanged and
 * metachanged broadcasts. It is also the home-screen widgets' player (PlayerManager) and keeps them
 * up to date.
 */
public class MusicService extends Service implements AudioPlayer.AudioPlayerListener,
        music.player.base.api.MusicPlayer {

    /**
     * Both are sent by notifyChange with the extras id, artist, album, track and playing.
     * PLAYSTATE_CHANGED follows a change of play state, and META_CHANGED follows a newly loaded
     * track.
     */
    public static final String PLAYSTATE_CHANGED = "kx.music.equalizer.player.playstatechanged";
    public static final String META_CHANGED = "kx.music.equalizer.player.metachanged";
    /**
     * These commands reach the receiver as broadcasts, and they are also the actions that the
     * notification buttons' intents carry.
     */
    static final String CMD_PLAY_PAUSE = "kx.music.equalizer.player.musicservicecommand.notification_play_pause";
    static final String CMD_NEXT = "kx.music.equalizer.player.musicservicecommand.next";
    static final String CMD_PREVIOUS = "kx.music.equalizer.player.musicservicecommand.previous";
    static final String ACTION_CHANGE_MODE = "kx.music.equalizer.player.action.CHANGE_MODE";
    static final String ACTION_SHUFFLE_ALL = "kx.music.equalizer.player.shortcuts_shuffle_all";
    static final String ACTION_CONTINUE = "kx.music.equalizer.player.continue_play";
    static final String ACTION_ADD_FAVORITE = "kx.music.equalizer.player.action.ADDTO_FRAVORITE";
    /**
     * Handed to the widget library through getListClickAction.
     */
    static final String ACTION_LIST_CLICK = "kx.music.equalizer.player.widget.LIST_CLICK";
    /**
     * Sent by queueChanged after each edit of the queue.
     */
    static final String QUEUE_CHANGED = "kx.music.equalizer.player.update_current_playlist";
    /** The playback notification; the other version's service posts its own as 1001. */
    private static final int NOTIFICATION_ID = 1002;
    /** A widget's onUpdate asks for its content with its class's simple name as the action. */
    static final List<String> WIDGET_UPDATES = Arrays.asList(Widget2x2Transparent.class.getSimpleName(),
            Widget4x1Transparent.class.getSimpleName(), Widget4x1White.class.getSimpleName(),
            Widget4x4Grid.class.getSimpleName(), Widget4x4List.class.getSimpleName());

    /** Repeat modes: none, the current track, the whole queue. */
    public static final int REPEAT_NONE = 0, REPEAT_CURRENT = 1, REPEAT_ALL = 2;
    /** Shuffle modes: off, on. */
    public static final int SHUFFLE_NONE = 0, SHUFFLE_NORMAL = 1;

    /** The running service, or null. */
    public static MusicService instance;
    /** The visualizer style the main screen shows, 0 to 3. */
    public static int visualizerIndex;

    /**
     * queue holds MediaStore audio ids. queuePos indexes into it, or is -1 when the queue is
     * emptied or openFile plays a file outside the queue.
     */
    private AudioPlayer player;
    private long[] queue = new long[0];
    private int queuePos = -1;
    /** The loaded track, or null. */
    private Music current;
    /** Start as soon as the loaded track is prepared. */
    private boolean playWhenReady;
    /**
     * Both are loaded from the preferences "repeatmode" and "shufflemode" in onCreate and written
     * back by their setters.
     */
    private int repeatMode;
    private int shuffleMode;
    /**
     * The effects are created lazily on first use and released in onDestroy. Any that could not be
     * created stays null.
     */
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb presetReverb;
    /**
     * The service is constructed on the main thread, so the handler runs the sleep timer, the
     * progress ticker and the lock-screen launch there.
     */
    private final Handler handler = new Handler();
    /**
     * Held in a field so setSleepTimer and onDestroy can cancel the same instance.
     */
    private final Runnable sleepRunnable = this::pause;
    /** Moves the widgets' progress bars each second while playing. */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The casts to int hold for any position below about 24.8 days in ms.
            int pos = (int) position(), dur = (int) duration();
            Widget2x2Transparent.getInstance().updateProgress(pos, dur);
            Widget4x1Transparent.getInstance().updateProgress(pos, dur);
            Widget4x1White.getInstance().updateProgress(pos, dur);
            Widget4x4Grid.getInstance().updateProgress(pos, dur);
            Widget4x4List.getInstance().updateProgress(pos, dur);
            // It reposts only while playing, so after a pause the ticker stops on its own;
            // notifyChange starts it again.
            if (isPlaying()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts and start intents share handleCommand, so a command behaves the same
            // whichever way it arrives.
            handleCommand(intent.getAction());
        }
    };

    /**
     * Each binder call runs the service method of the same name; the service object is reached
     * directly, with no parcelling.
     */
    private final MusicPlayer.Stub binder = new MusicPlayer.Stub() {
        @Override public boolean isPlaying() { return MusicService.this.isPlaying(); }
        @Override public void play() { MusicService.this.play(); }
        @Override public void pause() { MusicService.this.pause(); }
        @Override public void stop() { MusicService.this.stop(); }
        // exit stops playback first, which clears the track and removes the notification, and then
        // ends the service.
        @Override public void exit() { MusicService.this.stop(); stopSelf(); }
        @Override public void next() { MusicService.this.next(true); }
        @Override public void prev() { MusicService.this.prev(); }
        @Override public long seek(long pos) { return MusicService.this.seek(pos); }
        @Override public long position() { return MusicService.this.position(); }
        @Override public long duration() { return MusicService.this.duration(); }
        @Override public String getPath() { return current == null ? null : current.getPath(); }
        @Override public String getTrackName() { return getTitle(); }
        @Override public String getArtistName() { return getArtist(); }
        @Override public String getAlbumName() { return current == null ? null : current.getAlbum(); }
        @Override public long getAlbumId() { return getPlayingAlbumId(); }
        @Override public long getAudioId() { return MusicService.this.getAudioId(); }
        @Override public int getAudioSessionId() { return player.getAudioSessionId(); }
        @Override public int getRepeatMode() { return MusicService.this.getRepeatMode(); }
        @Override public void setRepeatMode(int mode) { MusicService.this.setRepeatMode(mode); }
        @Override public int getShuffleMode() { return MusicService.this.getShuffleMode(); }
        @Override public void setShuffleMode(int mode) { MusicService.this.setShuffleMode(mode); }
        @Override public void openFile(String path) { MusicService.this.openFile(path); }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so code that reaches the service through instance finds it
        // during the rest of setup.
        instance = this;
        player = new AudioPlayer().setListener(this);
        // The stored values were put there as ints by setRepeatMode and setShuffleMode, so the
        // unboxing casts match.
        repeatMode = (Integer) SharedPrefsUtil.get(this, "repeatmode", REPEAT_NONE);
        shuffleMode = (Integer) SharedPrefsUtil.get(this, "shufflemode", SHUFFLE_NONE);
        // Registers this service as the player behind the widgets' buttons; onDestroy clears it
        // again.
        PlayerManager.getInstance().setMusicPlayer(this);
        // The first progress tick of this service redraws each widget in full.
        Widget2x2Transparent.getInstance().resetFlag();
        Widget4x1Transparent.getInstance().reset();
        Widget4x1White.getInstance().reset();
        Widget4x4Grid.getInstance().resetInitialized();
        Widget4x4List.getInstance().resetUpdating();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CMD_PLAY_PAUSE);
        filter.addAction(CMD_NEXT);
        filter.addAction(CMD_PREVIOUS);
        filter.addAction(ACTION_CHANGE_MODE);
        filter.addAction(ACTION_SHUFFLE_ALL);
        filter.addAction(ACTION_CONTINUE);
        filter.addAction(ACTION_ADD_FAVORITE);
        // SCREEN_OFF is a system broadcast; handleCommand uses it to open the lock screen.
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Each widget asks for its content with its class's simple name as the action, so these
        // names are registered like commands.
        for (String widget : WIDGET_UPDATES) {
            filter.addAction(widget);
        }
        // From API 33 the receiver is registered as not exported, so only this package's
        // broadcasts and system broadcasts such as SCREEN_OFF reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(commandReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(commandReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Shortcuts that found no running service start it with their action in "shortcutFlag".
        String shortcut = intent == null ? null : intent.getStringExtra("shortcutFlag");
        // Both extras are checked on their own, so one intent may carry a shortcut and a widget
        // command and run both.
        if ("kx.music.equalizer.player.shuffle_play".equals(shortcut)) {
            handleCommand(ACTION_SHUFFLE_ALL);
        } else if ("kx.music.equalizer.player.continue_last_playlist".equals(shortcut)) {
            handleCommand(ACTION_CONTINUE);
        }
        // A widget button that found no running service starts it with its command here.
        String widget = intent == null ? null : intent.getStringExtra("resartServiceExtras");
        if ("in.musicservie.update.your.widget".equals(widget)) {
            refreshWidgets(META_CHANGED);
        } else if ("in.musicservie.update.your.widget.and.mode".equals(widget)) {
            switchPlayMode();
        } else if ("in.musicservie.update.your.widget.and.favorites".equals(widget)) {
            toggleFavorite();
        } else if ("in.musicservie.update.your.widget.and.previous".equals(widget)) {
            prev();
        } else if ("in.musicservie.update.your.widget.and.next".equals(widget)) {
            next(true);
        } else if ("in.musicservie.update.your.widget.and.play".equals(widget)) {
            // Play with an empty queue restores the saved queue instead, because play on its own
            // does nothing without a queue.
            if (queue.length == 0) {
                handleCommand(ACTION_CONTINUE);
            } else {
                play();
            }
        }
        // START_STICKY makes the system restart a killed service with a null intent, which the
        // null checks above allow for.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder object.
        return binder;
    }

    @Override
    public void onDestroy() {
        // The receiver goes first so no command arrives during teardown, and both runnables are
        // removed so neither touches the player after it is released.
        unregisterReceiver(commandReceiver);
        handler.removeCallbacks(sleepRunnable);
        handler.removeCallbacks(progressRunnable);
        // Effects that were never created, or failed to be created, are null and skipped.
        for (AudioEffect effect : new AudioEffect[]{
                equalizer, bassBoost, virtualizer, presetReverb}) {
            if (effect != null) {
                effect.release();
            }
        }
        player.release();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        // Clearing the player keeps the widget library from calling into a destroyed service.
        PlayerManager.getInstance().setMusicPlayer(null);
        instance = null;
        super.onDestroy();
    }

    /**
     * Runs one command action; an action it does not know does nothing.
     */
    void handleCommand(String action) {
        if (CMD_PLAY_PAUSE.equals(action)) {
            if (isPlaying()) {
                pause();
            } else {
                play();
            }
        } else if (CMD_NEXT.equals(action)) {
            next(true);
        } else if (CMD_PREVIOUS.equals(action)) {
            prev();
        } else if (WIDGET_UPDATES.contains(action)) {
            refreshWidgets(action);
        } else if (ACTION_ADD_FAVORITE.equals(action)) {
            toggleFavorite();
        } else if (ACTION_CHANGE_MODE.equals(action)) {
            ((MyApplication) getApplication()).switchPlayMode(this);
        } else if (ACTION_SHUFFLE_ALL.equals(action)) {
            // Every row flagged as music, in the default sort order. Shuffle is switched on before
            // open so that later next calls pick tracks at random, and the first track is drawn at
            // random as well.
            long[] all = queryAllTracks();
            if (all.length > 0) {
                setShuffleMode(SHUFFLE_NORMAL);
                open(all, RandomUtils.INSTANCE.randomInt(all.length));
            }
        } else if (ACTION_CONTINUE.equals(action)) {
            // The saved index is clamped to the last entry: three saved ids with curpos 5 open
            // index 2. An empty saved queue does nothing.
            long[] saved = parseQueue((String) SharedPrefsUtil.get(this, "queue", ""));
            int pos = (Integer) SharedPrefsUtil.get(this, "curpos", 0);
            if (saved.length > 0) {
                open(saved, Math.min(pos, saved.length - 1));
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // The lock screen opens 200 ms after the screen turns off, while playing and when the
            // setting is on.
            if (isPlaying() && PlayerSettings2.getInstance().isLockscreenEnabled()) {
                // The delayed launch is not tied to a field, so turning the setting off or pausing
                // within the 200 ms does not cancel it.
                handler.postDelayed(() -> PlaybackController.launchActivity(this, LockScreenActivity.class), 200);
            }
        }
    }

    /** Makes the list the queue and plays from the given index. */
    public void open(long[] list, int position) {
        // The list is cloned, so later changes to the caller's array leave the queue alone.
        // queueChanged saves the new queue before load runs.
        queue = list.clone();
        // position must lie inside the list, because load reads queue[queuePos] directly. An empty
        // list makes load find nothing and stop.
        queuePos = position;
        queueChanged();
        load(true);
    }

    /** Adds tracks to the end of the queue; an empty queue starts playing them. */
    public void enqueue(long[] list) {
        // An empty queue has no current index to extend, so the tracks become a new queue that
        // starts at the first of them.
        if (queue.length == 0) {
            open(list, 0);
            return;
        }
        // The current index and the playing track are left as they are; only the saved queue and
        // the queue screen learn of the change.
        long[] grown = new long[queue.length + list.length];
        System.arraycopy(queue, 0, grown, 0, queue.length);
        System.arraycopy(list, 0, grown, queue.length, list.length);
        queue = grown;
        queueChanged();
    }

    /** The queue of audio ids. */
    public long[] getQueue() {
        // A copy, so callers cannot edit the queue without going through the methods that save it
        // and broadcast.
        return queue.clone();
    }

    /** Moves the queue's track at index from to index to; the playing track stays the current one. */
    public void moveQueueItem(int from, int to) {
        // An index out of range, or a move onto itself, is ignored.
        if (from < 0 || to < 0 || from >= queue.length || to >= queue.length || from == to) {
            return;
        }
        // The tracks in between shift one step toward from. For [a,b,c,d] with from 1 and to 3, c
        // and d move left and b lands last: [a,c,d,b].
        long moved = queue[from];
        int step = from < to ? 1 : -1;
        for (int i = from; i != to; i += step) {
            queue[i] = queue[i + step];
        }
        queue[to] = moved;
        // queuePos follows the playing track. In the example, with c playing at 2, from 1 < 2 <= 3
        // gives 1, and c now sits at index 1.
        if (queuePos == from) {
            queuePos = to;
        } else if (from < queuePos && queuePos <= to) {
            queuePos--;
        } else if (to <= queuePos && queuePos < from) {
            queuePos++;
        }
        queueChanged();
    }

    /**
     * Takes a track out of the queue. When it is the current one, the track that takes its place
     * is loaded, playing if playback was on; an emptied queue stops.
     */
    public void removeQueueItem(int index) {
        if (index < 0 || index >= queue.length) {
            return;
        }
        // The tracks on each side of index are copied into an array one shorter.
        long[] rest = new long[queue.length - 1];
        System.arraycopy(queue, 0, rest, 0, index);
        System.arraycopy(queue, index + 1, rest, index, rest.length - index);
        queue = rest;
        // Removing a track before the current one shifts the current track's index down while it
        // keeps playing.
        if (index < queuePos) {
            queuePos--;
        } else if (index == queuePos) {
            if (queue.length == 0) {
                queuePos = -1;
                stop();
            } else {
                // The next track slides into the same index, or, when the last track was removed,
                // the new last one is used. With [a,b,c] at 2, removing c leaves [a,b] at 1 (b);
                // removing b at 1 leaves [a,c] at 1 (c).
                queuePos = Math.min(queuePos, queue.length - 1);
                // isPlaying is read while the removed track still plays, so a playing queue goes
                // on playing and a paused one stays paused.
                load(isPlaying());
            }
        }
        queueChanged();
    }

    /** Plays a file path or a stream URL outside the queue. */
    public void openFile(String path) {
        // With the queue emptied, next and prev return at once and play cannot load a queue track.
        queue = new long[0];
        queuePos = -1;
        // Metadata comes from a MediaStore row whose DATA is this path. When there is none, the
        // track gets id -1, the file name as its title, album and artist ids of -1 and a duration
        // of 0.
        Music music = queryTrack(MediaStore.Audio.Media.DATA + "=?", path);
        current = music != null ? music
                : new Music(-1, new File(path).getName(), null, null, -1, -1, path, 0);
        playWhenReady = true;
        // A string containing "://" is taken as a URL; anything else is a file path turned into a
        // file URI.
        player.setDataSource(this, path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path)));
        // Sent before preparation finishes; playWhenReady makes onPlayerPrepared start playback.
        notifyChange(META_CHANGED);
    }

    /**
     * With no track loaded, a non-empty queue loads its current entry and an empty one does
     * nothing. A player in an active state starts at once. Otherwise the track is still preparing,
     * so the request is kept for onPlayerPrepared.
     */
    public void play() {
        if (current == null) {
            if (queue.length > 0) {
                load(true);
            }
        } else if (player.hasActiveState()) {
            player.start();
        } else {
            playWhenReady = true;
        }
    }

    public void pause() {
        // Cleared even when nothing plays, so a track still preparing does not start once it is
        // ready.
        playWhenReady = false;
        if (isPlaying()) {
            player.pause();
        }
    }

    /**
     * With current null, the notifyChange below takes the service out of the foreground and
     * removes the notification.
     */
    public void stop() {
        playWhenReady = false;
        player.stop();
        current = null;
        notifyChange(PLAYSTATE_CHANGED);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * Moves to the next track. At the end of the queue it goes back to the first one when the
     * repeat mode is all or the user asked for it (force); otherwise playback ends.
     */
    public void next(boolean force) {
        if (queue.length == 0) {
            return;
        }
        // Shuffle never ends the queue and ignores the repeat mode. A draw at or past the current
        // index moves up by one: with queuePos 1, draws 0, 1 and 2 give 0, 2 and 3, so the current
        // track is never chosen again.
        if (shuffleMode != SHUFFLE_NONE && queue.length > 1) {
            int pos = RandomUtils.INSTANCE.randomInt(queue.length - 1);
            queuePos = pos >= queuePos ? pos + 1 : pos;
        } else if (queuePos >= queue.length - 1) {
            // Playback ends on the last track, which stays loaded, and the screens get a
            // PLAYSTATE_CHANGED.
            if (repeatMode != REPEAT_ALL && !force) {
                playWhenReady = false;
                notifyChange(PLAYSTATE_CHANGED);
                return;
            }
            queuePos = 0;
        } else {
            queuePos++;
        }
        // The new index is saved before load, so continue resumes at the track that was last moved
        // to.
        saveQueue();
        load(true);
    }

    /** Moves to the previous track, from the first one to the last. */
    public void prev() {
        if (queue.length == 0) {
            return;
        }
        // From the first track it wraps to the last; prev ignores shuffle.
        queuePos = queuePos > 0 ? queuePos - 1 : queue.length - 1;
        saveQueue();
        // The step -1 makes load skip missing tracks backwards, in the same direction as the user
        // moved.
        load(true, -1);
    }

    public long seek(long pos) {
        // -1 means no track is in an active state to seek in.
        if (!player.hasActiveState()) {
            return -1;
        }
        // The target is clamped into the track: 90000 on a 60000 ms track seeks to 60000, and -5
        // seeks to 0.
        long to = Math.max(0, Math.min(pos, duration()));
        player.seekTo((int) to);
        return to;
    }

    /** The playing position in ms. */
    public long position() {
        return player.getCurrentPosition();
    }

    /** The current track's duration in ms. */
    public long duration() {
        return player.getDuration();
    }

    /** The MediaStore id of the current track, or -1. */
    public long getAudioId() {
        return current == null ? -1 : current.getId();
    }

    /** The index of the current track in the queue, or -1. */
    public int getQueuePosition() {
        return queuePos;
    }

    public String getTitle() {
        return current == null ? null : current.getTitle();
    }

    public String getArtist() {
        return current == null ? null : current.getArtist();
    }

    public long getPlayingAlbumId() {
        return current == null ? -1 : current.getAlbumId();
    }

    public long getPlayingArtistId() {
        return current == null ? -1 : current.getArtistId();
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    /**
     * The mode is stored without checking its value. Only the widgets are redrawn; the screens get
     * no broadcast.
     */
    public void setRepeatMode(int mode) {
        repeatMode = mode;
        SharedPrefsUtil.put(this, "repeatmode", mode);
        refreshWidgets(PLAYSTATE_CHANGED);
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    public void setShuffleMode(int mode) {
        shuffleMode = mode;
        SharedPrefsUtil.put(this, "shufflemode", mode);
        refreshWidgets(PLAYSTATE_CHANGED);
    }

    /** The equalizer on the player's audio session, or null where the device has none. */
    public Equalizer getEqualizer() {
        // The effect is made on the player's current session with priority 0 and enabled at once.
        // When its constructor fails, the field stays null, so the next call tries again.
        if (equalizer == null) {
            try {
                equalizer = new Equalizer(0, getAudioSessionId());
                equalizer.setEnabled(true);
            } catch (RuntimeException e) {
                Logger.log("MusicService", "no equalizer: " + e.getMessage());
            }
        }
        return equalizer;
    }

    /** The bass boost on the player's audio session, or null where the device has none. */
    public BassBoost getBassBoost() {
        if (bassBoost == null) {
            try {
                bassBoost = new BassBoost(0, getAudioSessionId());
                bassBoost.setEnabled(true);
            } catch (RuntimeException e) {
                Logger.log("MusicService", "no bass boost: " + e.getMessage());
            }
        }
        return bassBoost;
    }

    /** The surround (virtualizer) on the player's audio session, or null where the device has none. */
    public Virtualizer getVirtualizer() {
        if (virtualizer == null) {
            try {
                virtualizer = new Virtualizer(0, getAudioSessionId());
                virtualizer.setEnabled(true);
            } catch (RuntimeException e) {
                Logger.log("MusicService", "no virtualizer: " + e.getMessage());
            }
        }
        return virtualizer;
    }

    /** Turns the equalizer, bass boost and surround on or off. */
    public void setEffectsEnabled(boolean enabled) {
        // The getters create any missing effects first, so turning effects off also builds them.
        for (AudioEffect effect : new AudioEffect[]{
                getEqualizer(), getBassBoost(), getVirtualizer()}) {
            if (effect != null) {
                effect.setEnabled(enabled);
            }
        }
    }

    /** A PresetReverb preset: an auxiliary effect on the output mix that the player sends to. */
    public void setReverbPreset(short preset) {
        // The reverb lives on session 0, the output mix; the player is attached to it and sends at
        // full level (1f) only when it is first created. Later calls just change the preset.
        try {
            if (presetReverb == null) {
                presetReverb = new PresetReverb(0, 0);
                player.getMediaPlayer().attachAuxEffect(presetReverb.getId());
                player.getMediaPlayer().setAuxEffectSendLevel(1f);
            }
            presetReverb.setPreset(preset);
            presetReverb.setEnabled(true);
        } catch (RuntimeException e) {
            Logger.log("MusicService", "no reverb: " + e.getMessage());
        }
    }

    /** The left and right volume, 0 to 1 each. */
    public void setBalance(float left, float right) {
        // The two volumes go straight to the player, so 1 and 0.5 leave the right channel at half
        // volume.
        player.getMediaPlayer().setVolume(left, right);
    }

    /** Pauses playback after the given minutes; 0 turns the sleep timer off. */
    public void setSleepTimer(int minutes) {
        // Any earlier timer is removed first, so each call replaces it. The minutes are multiplied
        // as a long, so 30 gives 1,800,000 ms without an int overflow.
        handler.removeCallbacks(sleepRunnable);
        if (minutes > 0) {
            handler.postDelayed(sleepRunnable, minutes * 60_000L);
        }
    }

    /**
     * Loads the queue's current track; a track that is gone from the library is skipped in the
     * given direction (1 forwards, -1 backwards), and when the whole queue is gone playback stops.
     */
    private void load(boolean play) {
        load(play, 1);
    }

    /**
     * At most queue.length ids are tried, so each entry is looked at once. Adding queue.length
     * keeps the modulo from going negative: with length 3, index 0 and step -1, (0 - 1 + 3) % 3 =
     * 2.
     */
    private void load(boolean play, int step) {
        for (int tried = 0; tried < queue.length; tried++) {
            current = queryTrack(MediaStore.Audio.Media._ID + "=?", String.valueOf(queue[queuePos]));
            if (current != null) {
                // playWhenReady is set before the data source, so onPlayerPrepared sees the
                // intended value whenever preparation finishes.
                playWhenReady = play;
                player.setDataSource(this, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, current.getId()));
                notifyChange(META_CHANGED);
                return;
            }
            Logger.log("MusicService", "track " + queue[queuePos] + " not found");
            queuePos = (queuePos + step + queue.length) % queue.length;
        }
        // Every id is gone from the library: playback stops, and a META_CHANGED follows stop's
        // PLAYSTATE_CHANGED so listeners learn the track is gone.
        stop();
        notifyChange(META_CHANGED);
    }

    /**
     * Returns the first matching row, or null when there is no cursor or no row. The column order
     * matches the Music constructor's arguments.
     */
    private Music queryTrack(String selection, String arg) {
        String[] cols = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        try (Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, selection,
                new String[]{arg}, null)) {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            return new Music(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getLong(4),
                    c.getLong(5), c.getString(6), c.getLong(7));
        }
    }

    /**
     * Only rows with a non-zero IS_MUSIC are taken. The array is sized from the row count and
     * filled in cursor order; a null cursor gives an empty array.
     */
    private long[] queryAllTracks() {
        try (Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.IS_MUSIC + "!=0", null,
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER)) {
            if (c == null) {
                return new long[0];
            }
            long[] ids = new long[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                ids[i] = c.getLong(0);
            }
            return ids;
        }
    }

    /**
     * The ids are stored comma-separated, as "12,40,7" for ids 12, 40 and 7, which is the form
     * parseQueue reads back. The list widget is told to reload its rows.
     */
    private void saveQueue() {
        StringBuilder ids = new StringBuilder();
        for (long id : queue) {
            ids.append(ids.length() > 0 ? "," : "").append(id);
        }
        SharedPrefsUtil.put(this, "queue", ids.toString());
        SharedPrefsUtil.put(this, "curpos", queuePos);
        Widget4x4List.getInstance().notifyListUpdate();
    }

    /** Saves the changed queue and tells the queue screen. */
    private void queueChanged() {
        saveQueue();
        // Scoped to this package so only this program's screens receive it.
        sendBroadcast(new Intent(QUEUE_CHANGED).setPackage(getPackageName()));
    }

    private static long[] parseQueue(String saved) {
        // An empty or missing saved queue gives an empty array; any other string must be
        // comma-separated decimal longs.
        if (TextUtils.isEmpty(saved)) {
            return new long[0];
        }
        String[] parts = saved.split(",");
        long[] ids = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ids[i] = Long.parseLong(parts[i]);
        }
        return ids;
    }

    /**
     * The extras describe the current track: id -1 and null texts when none is loaded.
     */
    private void notifyChange(String what) {
        Intent intent = new Intent(what);
        intent.setPackage(getPackageName());
        intent.putExtra("id", getAudioId());
        intent.putExtra("artist", getArtist());
        intent.putExtra("album", current == null ? null : current.getAlbum());
        intent.putExtra("track", getTitle());
        intent.putExtra("playing", isPlaying());
        sendBroadcast(intent);
        refreshWidgets(what);
        updateNotification();
        // The ticker is removed before it is posted, so repeated calls never run two chains
        // ticking more than once a second.
        handler.removeCallbacks(progressRunnable);
        if (isPlaying()) {
            handler.post(progressRunnable);
        }
    }

    /**
     * While a track plays, the service runs in the foreground with the track's notification; paused,
     * the notification stays without the foreground; with no track it goes. Its buttons start
     * OnePiexlActivity with the commands this service takes.
     */
    private void updateNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // With no track loaded, the service leaves the foreground and the notification is removed.
        if (current == null) {
            stopForeground(true);
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        // The other version's silent, low-importance channel, made once.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel("channel_1") == null) {
            NotificationChannel channel = new NotificationChannel("channel_1", "Music Player",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            channel.enableVibration(false);
            manager.createNotificationChannel(channel);
        }
        // The action order is favourite (0), previous (1), play or pause (2), next (3), mode (4),
        // so the compact view's 1, 2 and 3 show previous, play or pause, and next.
        Notification notification = new NotificationCompat.Builder(this, "channel_1")
                .setSmallIcon(R.drawable.icon_notify)
                .setContentIntent(PendingIntents.forActivity(this, MainActivity.class))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(getTitle())
                .setContentText(getArtist())
                .setLargeIcon(getAlbumArt())
                .addAction(R.drawable.notibar_ic_favourite, getString(R.string.favorite), command(ACTION_ADD_FAVORITE))
                .addAction(R.drawable.ic_prev, getString(R.string.fenvaro_prev_track), command(CMD_PREVIOUS))
                .addAction(isPlaying() ? R.drawable.ic_bar_pause : R.drawable.ic_bar_play, getString(isPlaying()
                        ? R.string.fenvaro_pause_description : R.string.fenvaro_play_description), command(CMD_PLAY_PAUSE))
                .addAction(R.drawable.ic_next, getString(R.string.fenvaro_next_track), command(CMD_NEXT))
                .addAction(R.drawable.mode_list, getString(R.string.widget_mode), command(ACTION_CHANGE_MODE))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(1, 2, 3))
                .build();
        // While playing, the notification keeps the service in the foreground. When paused,
        // stopForeground(false) keeps it shown, and notify posts the updated content.
        if (isPlaying()) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            stopForeground(false);
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    /** A notification button: OnePiexlActivity with the command as its action. */
    private PendingIntent command(String action) {
        // Each action's hash is its request code, so the buttons get separate PendingIntents.
        // FLAG_UPDATE_CURRENT replaces an earlier one for the same action.
        Intent intent = new Intent(this, OnePiexlActivity.class).setAction(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(this, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Redraws the home-screen widgets that are placed. */
    private void refreshWidgets(String what) {
        // Each widget class exposes its own refresh method; the change type tells it what to
        // redraw.
        Widget2x2Transparent.getInstance().refresh(what);
        Widget4x1Transparent.getInstance().refreshWidget(what);
        Widget4x1White.getInstance().refreshWidget(what);
        Widget4x4Grid.getInstance().refreshWidgets(what);
        Widget4x4List.getInstance().refreshIfPresent(what);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public long getAlbumId() {
        return getPlayingAlbumId();
    }

    @Override
    public long getDuration() {
        return duration();
    }

    @Override
    public long getPosition() {
        return position();
    }

    @Override
    public Uri getAlbumArtUri(long songId, long albumId) {
        return AlbumArtUtils.getTrackArtUri(songId, albumId);
    }

    @Override
    public Bitmap getAlbumArt() {
        // The artwork is looked up from the current track's audio id and album id, both -1 when no
        // track is loaded.
        return AlbumArtUtils.getArtwork(this, getAudioId(), getPlayingAlbumId());
    }

    /** Favourites are the members of the favourites playlist that the playlists tab shows. */
    @Override
    public boolean isFavorite(long audioId) {
        // A track counts as a favourite when the favourites playlist has at least one member row
        // with its id; a null cursor counts as not a favourite.
        try (Cursor c = getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", MusicLibrary.getFavoritesId(this)),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID},
                MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?", new String[]{String.valueOf(audioId)}, null)) {
            return c != null && c.getCount() > 0;
        }
    }

    /** Adds the current track to the favourites, or takes it out. */
    @Override
    public void toggleFavorite() {
        if (current == null) {
            return;
        }
        long favorites = MusicLibrary.getFavoritesId(this);
        if (isFavorite(current.getId())) {
            // Removal sends the same playlist_removesongs broadcast as MainActivity's delete from
            // a playlist, so open playlist screens reload.
            getContentResolver().delete(MediaStore.Audio.Playlists.Members.getContentUri("external", favorites),
                    MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?", new String[]{String.valueOf(current.getId())});
            sendBroadcast(new Intent("kx.music.equalizer.player.playlist_removesongs").setPackage(getPackageName()));
        } else {
            AlbumArtUtils.addToPlaylist(this, new long[]{current.getId()}, favorites);
        }
        // Only the widgets are redrawn; the notification is not rebuilt here.
        refreshWidgets(META_CHANGED);
    }

    /**
     * The widgets' PlayModeEnum code: 1 to 5 for the (repeat, shuffle) pairs in the order
     * MyApplication.switchPlayMode walks them, 6 for party shuffle.
     */
    @Override
    public int getPlayMode() {
        // Shuffle mode 2 is checked before the pairs because it yields 6 whatever the repeat mode
        // is.
        if (shuffleMode == 2) {
            return 6;
        }
        // The key is repeat times 10 plus shuffle: repeat all with shuffle on is 21, which gives
        // 5, and none with none is 0, which gives 1. Pairs not listed, such as repeat current with
        // shuffle (11), also give 1.
        switch (repeatMode * 10 + shuffleMode) {
            case 1: return 2;
            case 20: return 3;
            case 10: return 4;
            case 21: return 5;
            default: return 1;
        }
    }

    @Override
    public void switchPlayMode() {
        ((MyApplication) getApplication()).switchPlayMode(this);
    }

    @Override
    public boolean isWidgetUpdateAction(String action) {
        // The broadcasts from notifyChange are the ones the widgets treat as updates.
        return META_CHANGED.equals(action) || PLAYSTATE_CHANGED.equals(action);
    }

    @Override
    public String getListClickAction() {
        return ACTION_LIST_CLICK;
    }

    /** Plays the list widget's row, unless the queue has changed under it. */
    @Override
    public void playFromList(int position, long audioId) {
        // The row's position and audio id must still match the queue; otherwise the tap is
        // dropped.
        if (position < queue.length && queue[position] == audioId) {
            queuePos = position;
            saveQueue();
            load(true);
        }
    }

    @Override
    public void previous() {
        prev();
    }

    @Override
    public void next() {
        next(true);
    }

    @Override
    public void onPlayerPrepared(AudioPlayer p) {
        // A track loaded only to show, or paused while it prepared, stays paused.
        if (playWhenReady) {
            player.start();
        }
    }

    @Override
    public void onPlayerCompletion(AudioPlayer p) {
        // Repeat current restarts the same track with no new load and no META_CHANGED.
        if (repeatMode == REPEAT_CURRENT) {
            player.seekTo(0);
            player.start();
        } else {
            // next(false) ends playback at the end of the queue unless the repeat mode is all.
            next(false);
        }
    }

    @Override
    public void onPlayerError(AudioPlayer p) {
        // The failed track stays current and nothing moves on; the screens only learn that
        // playback stopped.
        playWhenReady = false;
        notifyChange(PLAYSTATE_CHANGED);
    }

    @Override
    public void onStateChanged(AudioPlayer p, int state, boolean isPlayingChanged) {
        // Play and pause send no broadcast of their own; the screens hear of them here, once the
        // player's playing flag really changes.
        if (isPlayingChanged) {
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    @Override
    public void onPlayerSeekComplete(AudioPlayer p) {
    }

    @Override
    public void onSpeedChanged(AudioPlayer p, float speed) {
    }
}
