package app.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

import effect.EffectConstants;
import effect.EffectTracker;
import util.EffectPrefs;
import util.EffectSettings;

/**
 * The other version's base of its playback service: a media browser service that holds the media
 * session token, runs tasks on the main thread and keeps the sound effects on the player's audio
 * session. Browsing offers an empty root.
 */
public abstract class BaseService extends MediaBrowserServiceCompat {

    /**
     * Bound to the main looper, so post and postDelayed run tasks on the main thread whichever
     * thread calls them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The volume boost level (an index of the volume names), kept with the effect settings. */
    protected int boostLevel;

    public abstract int getAudioSessionId();

    public abstract boolean isPlaying();

    public abstract void seekTo(int position);

    /** Tells the effects (and so the notification) the playing song and its play state. */
    public abstract void showNotification();

    public void post(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    /**
     * Loads the saved effect settings. loadBoost reads the saved volume boost; resetBoost drops it
     * back to none.
     */
    protected void initEffects(boolean loadBoost, boolean resetBoost) {
        // With both flags set, the loaded level is replaced by 0 right away, and EffectTracker is
        // told of the 0.
        EffectSettings.init(this);
        if (loadBoost) {
            boostLevel = EffectPrefs.getVolumeLevel(this);
        }
        if (resetBoost) {
            setBoostLevel(0);
        }
    }

    /** Moves the effects to the player's audio session. */
    protected void initEffectSession() {
        EffectConstants.notifyPlayback(this, null, null, getAudioSessionId(), isPlaying());
    }

    /**
     * No range check here, so callers must pass a valid index.
     */
    public void setBoostLevel(int level) {
        boostLevel = level;
        EffectTracker.onVolumeChanged(level);
    }

    /** Playback started: the effects follow the session, which a new source may have changed. */
    protected void onPlaybackStarted() {
        initEffectSession();
    }

    /** The lyric is moved by delta ms by moving the playback from position by delta. */
    protected void applyLyricOffset(int position, int delta) {
        // Clamped at 0: position 1000 with delta -3000 seeks to 0, not to -2000.
        seekTo(Math.max(0, position + delta));
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets a root, and onLoadChildren lists nothing under it.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<>());
    }
}
