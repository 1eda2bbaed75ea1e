/*
 * Plays one video through the framework MediaPlayer onto a SurfaceView, sizes the surface in
 * onMeasure by the scale mode, and stacks a cover layer above it. setDataSource builds a player
 * and prepares it asynchronously. The prepared callback sets the flag that the other calls check,
 * so before then seeks and track calls do nothing and position queries give defaults. The player
 * and the surface may arrive in either order, and whichever comes second joins them. Each state
 * change is reported to the state listener.
 */
package com.fenvaro.coplayer.player.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

import kx.music.equalizer.player.util.Logger;
import shared.media.player.event.PlayerStateListener;

/**
 * Plays one video with the framework's MediaPlayer on a SurfaceView, scaled by the chosen mode,
 * with a layer for the covers on top. Each state it enters goes to the state listener.
 */
public class VideoView extends FrameLayout implements SurfaceHolder.Callback {

    /** Whole video inside the view, aspect kept. */
    public static final int SCALE_FIT = 0;
    /** Stretched to the view. */
    public static final int SCALE_FILL = 1;
    /** The view covered, aspect kept, the rest cut off. */
    public static final int SCALE_CROP = 2;

    private final SurfaceView surfaceView;
    private final FrameLayout coverLayer;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private boolean prepared;
    /**
     * Set by start and cleared by pause and release. The prepared callback starts playback when it
     * is set, so start may be called right after setDataSource.
     */
    private boolean startWhenPrepared;
    /**
     * Kept even when there is no player, and applied again when the next video is prepared.
     */
    private float speed = 1f;
    private int scale = SCALE_FIT;
    private PlayerStateListener stateListener;

    public VideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        coverLayer = new FrameLayout(context);
        // Added after the surface, so it draws on top of the video.
        addView(coverLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewGroup getCoverLayer() {
        return coverLayer;
    }

    public void setStateListener(PlayerStateListener stateListener) {
        this.stateListener = stateListener;
    }

    private void notifyState(int state) {
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    /** Opens the video and prepares it; {@link #start()} plays it once prepared. */
    public void setDataSource(Uri uri) {
        // Drops the old player and clears prepared. startWhenPrepared is kept, so a view that was
        // playing plays the new video once it is ready.
        releasePlayer();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            prepared = true;
            // A new player plays at normal speed, so only a different speed needs applying.
            if (speed != 1f) {
                applySpeed();
            }
            notifyState(PlayerStateListener.STATE_PREPARED);
            // The video size is known now, so the surface is measured again.
            requestLayout();
            if (startWhenPrepared) {
                start();
            }
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> requestLayout());
        player.setOnCompletionListener(mp -> {
            setKeepScreenOn(false);
            notifyState(PlayerStateListener.STATE_COMPLETED);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            Logger.logError("VideoView", "playback error " + what + "/" + extra + " for " + uri);
            notifyState(PlayerStateListener.STATE_ERROR);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        try {
            player.setDataSource(getContext(), uri);
            // If the surface is not created yet, surfaceCreated attaches it later.
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.prepareAsync();
            notifyState(PlayerStateListener.STATE_PREPARING);
        } catch (IOException | RuntimeException e) {
            Logger.logError("VideoView", "cannot open " + uri + ": " + e);
            notifyState(PlayerStateListener.STATE_ERROR);
        }
    }

    public void start() {
        startWhenPrepared = true;
        if (prepared) {
            mediaPlayer.start();
            setKeepScreenOn(true);
            notifyState(PlayerStateListener.STATE_STARTED);
        }
    }

    public void pause() {
        startWhenPrepared = false;
        // Only a playing player is paused, so a repeated pause sends no second state.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            setKeepScreenOn(false);
            notifyState(PlayerStateListener.STATE_PAUSED);
        }
    }

    public void seekTo(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        applySpeed();
    }

    private void applySpeed() {
        // Playback parameters need API 23; below that the speed is only stored.
        if (prepared && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean playing = mediaPlayer.isPlaying();
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            // a new speed starts a paused player; it stays paused
            if (!playing) {
                mediaPlayer.pause();
            }
        }
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
        requestLayout();
    }

    public MediaPlayer.TrackInfo[] getTrackInfo() {
        return prepared ? mediaPlayer.getTrackInfo() : null;
    }

    public int getSelectedTrack(int trackType) {
        return prepared ? mediaPlayer.getSelectedTrack(trackType) : -1;
    }

    public void selectTrack(int index) {
        if (prepared) {
            mediaPlayer.selectTrack(index);
        }
    }

    public void release() {
        releasePlayer();
        startWhenPrepared = false;
        setKeepScreenOn(false);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int videoWidth = prepared ? mediaPlayer.getVideoWidth() : 0;
        int videoHeight = prepared ? mediaPlayer.getVideoHeight() : 0;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // With fill mode or an unknown video size, the surface keeps the full view size that
        // super.onMeasure gave it.
        if (videoWidth <= 0 || videoHeight <= 0 || width == 0 || height == 0 || scale == SCALE_FILL) {
            return;
        }
        // the width at full view height; fit takes the smaller box, crop the larger
        int widthAtHeight = height * videoWidth / videoHeight;
        boolean limitedByWidth = widthAtHeight > width;
        // Example: a 1000x500 view and a 1920x1080 video give widthAtHeight 888, which is not
        // wider than the view. Fit keeps height 500 and width 888, while crop takes width 1000 and
        // height 1000*1080/1920 = 562.
        if (limitedByWidth == (scale == SCALE_FIT)) {
            height = width * videoHeight / videoWidth;
        } else {
            width = widthAtHeight;
        }
        // The surface is laid out centered by its gravity, so fit leaves bars and crop spills
        // equally past two edges.
        surfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player loses its display along with the surface and gets it back in surfaceCreated.
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
