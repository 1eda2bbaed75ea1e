/*
 * Owns the app's MediaSessionCompat. The constructor creates and activates the session and gives
 * its token to the service. updatePlaybackState and updateMetadataWithCover push state and
 * metadata into it, and release drops it. SessionCallback receives transport controls and media
 * buttons and turns them into PlaybackController calls. Raw buttons go through a MediaKeyHandler
 * for multi-click detection. The last metadata is cached in a field so that an identical update is
 * skipped.
 */
package app.playback.control;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenvaro.musicplayer8.service.MusicService;

import app.player.PlayerSettings;
import app.player.PlayerSettings2;
import app.service.BaseService;
import kx.music.equalizer.player.R;

/**
 * 音频播放后台
 */
public class MediaSessionManager {

    private BaseService context;

    private MediaSessionCompat session;
    /**
     * The last metadata applied; updateMetadata compares against it to skip repeats.
     */
    private MediaMetadataCompat metadata;

    public MediaSessionManager(BaseService context) {
        this.context = context;

        if (session != null) {
            session.release();
            session = null;
        }

        try {
            // If a step here throws, the exception is logged and the manager may be left without a
            // session, which is why every later method checks session for null.
            session = new MediaSessionCompat(context, "MusicService");
            // These flags ask the session to receive media buttons, transport controls and queue
            // commands.
            session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                    | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
            session.setCallback(new SessionCallback());
            // The token is stored on the service, where the notification's MediaStyle reads it
            // back through getSessionToken.
            context.setSessionToken(session.getSessionToken());
            // The session is activated at once, so it can receive controls before any metadata is
            // set.
            session.setActive(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新数据
     * @param title 标题
     * @param artist 歌手
     * @param coverUri 封面地址
     * @param duration 时长
     */
    public void updateMetadataWithCover(String title, String artist, String coverUri, final long duration) {
        // Same Glide pattern as the notification: the cover is scaled to 250 pixels with an error
        // drawable as fallback, and metadata is only updated inside the callbacks.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap().load(coverUri);
        requestBuilder.error(R.drawable.default_cover)
                .override(250)
                .into(new CustomTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        try {
                            updateMetadata(title, artist, resource, duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable placeholder) {
                        super.onLoadFailed(placeholder);

                        if (placeholder != null) {
                            try {
                                // Only a BitmapDrawable error drawable yields a bitmap; any other
                                // kind throws, the exception is logged, and the metadata stays as
                                // it was.
                                Bitmap bitmap = ((BitmapDrawable) placeholder).getBitmap();
                                updateMetadata(title, artist, bitmap, duration);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    /**
     * After this, updatePlaybackState and applyMetadata leave the session alone, since both check
     * for null.
     */
    public void release() {
        if (session != null) {
            session.release();
            session = null;
        }
    }

    /**
     * 更新播放状态
     * @param position 当前播放的进度
     * @param isPlaying 播放还是暂停
     */
    public void updatePlaybackState(long position, boolean isPlaying, float speed) {
        // Without a session the state is dropped; nothing is cached for later.
        if (session == null) return;


        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID);

        if (isPlaying) {
            // Passing elapsedRealtime as the update time lets controllers extrapolate progress as
            // position plus speed times the time passed since then. For example, 10000 ms at speed
            // 1.0, read 2000 ms later, shows 12000 ms.
            stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, position, speed, SystemClock.elapsedRealtime());
        } else {
            stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, position, speed, SystemClock.elapsedRealtime());
        }

        // Re-read on every state update, so the favourite icon changes only when the state is
        // pushed again.
        boolean isFavorite = PlaybackController.isFavorite(context);

        // These custom action names are the same strings the notification's pending intents use;
        // onCustomAction below resends them as intents.
        stateBuilder.addCustomAction(
                "kx.music.equalizer.player.ADD_TO_FAVORITE",
                context.getResources().getString(R.string.favorite),
                isFavorite ? R.drawable.notibar_ic_favourite_selected : R.drawable.notibar_ic_favourite);

        // 是否显示歌词
        boolean showLyric = PlayerSettings.getInstance().showLyric;
        // 是否锁定歌词
        boolean isLockLyric = PlayerSettings.getInstance().lockLyric;

        stateBuilder.addCustomAction(
                "kx.music.equalizer.player.CREATE_LYRICS_WINDOW",
                context.getResources().getString(R.string.desktop_lyric),
                showLyric ? (isLockLyric ? R.drawable.notibar_ic_lock : R.drawable.notibar_ic_lrc_selected) : R.drawable.notibar_ic_lrc);

        session.setPlaybackState(stateBuilder.build());
    }

    private void updateMetadata(String title, String artist, Bitmap resource, final long duration) {
        // 元数据未变化时不重复设置
        if (metadata != null) {
            // Title and artist compare by text and duration by value. The bitmap compares by
            // identity, so only the same Bitmap object counts as unchanged, and a freshly decoded
            // copy of the same cover still triggers an update.
            if (TextUtils.equals(title, metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                    && TextUtils.equals(artist,
                    metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                    && duration == metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
                    && resource == metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)) {
                return;
            }
        }

        applyMetadata(
                new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource)
                        .build());
    }

    private void applyMetadata(MediaMetadataCompat meta) {
        // The cache is set before the null check, so it updates even when there is no session.
        metadata = meta;
        if (session != null) {
            session.setMetadata(metadata);
            // This re-activates a session that is inactive; for example, one whose constructor
            // threw after creation but before setActive.
            if (!session.isActive()) {
                session.setActive(true);
            }
        }
    }

    public class SessionCallback extends MediaSessionCompat.Callback implements PlaybackListener {

        /**
         * Created together with the callback, so its Handler is tied to the thread that
         * constructed the manager.
         */
        private MediaKeyHandler keyHandler = new MediaKeyHandler();

        public SessionCallback() {
            super();
            // Registers this callback so that multi-click results and the previous, next and
            // play/pause keys from MediaKeyHandler come back to the methods below.
            keyHandler.setCallback(this);
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            PlaybackController.skipTrack(true);
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            PlaybackController.skipTrack(false);
        }

        /**
         * Multi-clicks act only when the Bluetooth setting is on: a single click toggles, a double
         * click skips forward and a triple click skips back. The dedicated next, previous and
         * play/pause keys are not gated.
         */
        @Override
        public void onDoubleClick() {
            if (PlayerSettings2.getInstance().isBluetoothEnabled()) {
                PlaybackController.skipTrack(true);
            }
        }

        @Override
        public void onSingleClick() {
            if (PlayerSettings2.getInstance().isBluetoothEnabled()) {
                PlaybackController.togglePlayPause();
            }
        }

        @Override
        public void onPlayPauseKey() {
            PlaybackController.togglePlayPause();
        }

        @Override
        public void onTripleClick() {
            if (PlayerSettings2.getInstance().isBluetoothEnabled()) {
                PlaybackController.skipTrack(false);
            }
        }

        @Override
        public void onNextKey() {
            PlaybackController.skipTrack(true);
        }

        @Override
        public void onPreviousKey() {
            PlaybackController.skipTrack(false);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            super.onCustomAction(action, extras);
            // Custom actions from updatePlaybackState arrive here and are sent out as a broadcast
            // whose action is the same string.
            context.sendBroadcast(new Intent(action));
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            // Every media button goes to MediaKeyHandler instead of the superclass; its result
            // tells the session whether the event was consumed.
            return keyHandler.handleMediaButton(mediaButtonEvent);
        }

        @Override
        public void onPause() {
            // onPause and onPlay both toggle, so the outcome follows the service's current state
            // rather than the command received.
            super.onPause();
            PlaybackController.togglePlayPause();
        }

        @Override
        public void onPlay() {
            super.onPlay();
            PlaybackController.togglePlayPause();
        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
            if (MusicService.getInstance() != null) {
                // Session positions are long milliseconds; the cast narrows them to int, so a
                // position must fit in an int.
                MusicService.getInstance().seekTo((int) pos);
            }
        }
    }
}
