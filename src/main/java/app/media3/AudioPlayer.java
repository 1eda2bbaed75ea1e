/*
 * Drives a single MediaPlayer through an async prepare and mirrors its lifecycle in an int state
 * code and a prepared flag, which the getters check before they touch the player. Callers set a
 * source with setDataSource. onPrepared then marks the player ready, runs any seek stored by
 * setPendingSeekPosition and notifies the listener. Every state change passes through updateState,
 * which calls the listener only when the code changes or a seek forces it. Constructing an
 * instance registers it with PlayerHolder, which releases the player it held before.
 */
package app.media3;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

/**
 * Wraps one MediaPlayer, tracks its state as an int code and forwards callbacks to a single
 * listener. Creating one registers it with PlayerHolder, which releases any earlier player.
 */
public class AudioPlayer implements
  MediaPlayer.OnPreparedListener,
  MediaPlayer.OnCompletionListener,
  MediaPlayer.OnErrorListener,
  MediaPlayer.OnSeekCompleteListener {
  private static final String TAG = AudioPlayer.class.getSimpleName();
  private MediaPlayer mediaPlayer;
  // 0 idle, 1 prepared, 2 playing, 3 paused, 4 stopped, 5 completed, 6 error
  private int state = 0;
  /**
   * True only from onPrepared until the next setDataSource, stop, release or error; while it is
   * false the getters return 0, or 1.0 for speed.
   */
  private boolean prepared = false;
  private AudioPlayerListener listener;
  /**
   * Set by setPendingSeekPosition and consumed once in onPrepared, so a seek requested before
   * preparation finishes is applied when it does.
   */
  private boolean seekPending = false;
  private int pendingSeekPosition;
  /**
   * Target rates, kept so that applyRates can restore them after resetTempo drops playback to 1.0.
   */
  private float speed, pitch;

  public AudioPlayer() {
    this(1f, 1f);
  }

  public AudioPlayer(float speed, float pitch) {
    mediaPlayer = new MediaPlayer();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    mediaPlayer.setOnPreparedListener(this);
    mediaPlayer.setOnCompletionListener(this);
    mediaPlayer.setOnErrorListener(this);
    mediaPlayer.setOnSeekCompleteListener(this);
    this.speed = speed;
    this.pitch = pitch;
    // Registering releases the holder's earlier player, if it held a different one.
    PlayerHolder.getInstance().setPlayer(this);
  }

  private void applyRates() {
    applySpeed(speed); applyPitch(pitch);
  }

  public MediaPlayer getMediaPlayer() {
    return mediaPlayer;
  }

  public int getAudioSessionId() {
    if (mediaPlayer != null) {
      try {
        return mediaPlayer.getAudioSessionId();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }
    // Reached when there is no player or the session id call throws IllegalStateException.
    return 0;
  }

  public int getCurrentPosition() {
    if (mediaPlayer != null && prepared) {
      if (state == 5) {
        // After completion the position reads as the full duration; for example, a 180000 ms track
        // reports 180000.
        return getDuration();
      } else {
        return mediaPlayer.getCurrentPosition();
      }
    } else {
      return 0;
    }
  }

  public int getDuration() {
    if (mediaPlayer != null && prepared) {
      return mediaPlayer.getDuration();
    } else {
      return 0;
    }
  }

  public float getPlaybackSpeed() {
    try {
      if (mediaPlayer != null && prepared) {
        return mediaPlayer.getPlaybackParams().getSpeed();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 1.0f;
  }

  public boolean isPrepared() {
    return prepared;
  }

  public boolean hasActiveState() {
    // Prepared, playing, paused and completed count as active; idle, stopped and error do not.
    return state == 1 || state == 2 ||
      state == 3 || state == 5;
  }

  /**
   * 重置当前播放速度
   */
  public void resetTempo() {
    Log.d(TAG, "initTempo: isPlaying=" + isPlaying() + " isPrepared=" + prepared);
    if (isPlaying() && prepared) {
      applySpeed(1.0f); applyPitch(1.0f);
      // Speed and pitch first drop to 1.0; 300 ms later applyRates restores the stored values on
      // the calling thread's Looper.
      new Handler().postDelayed(this::applyRates, 300);
    }
  }

  public boolean isPlaying() {
    return mediaPlayer != null && prepared && mediaPlayer.isPlaying() && state == 2;
  }

  public void pause() {
    if (mediaPlayer != null) {
      mediaPlayer.pause();
    }
    // The state moves to paused even when no MediaPlayer exists.
    updateState(3, false);
  }

  public void start() {
    if (mediaPlayer != null) {
      mediaPlayer.start();
    }
    updateState(2, false);
    // Runs after the state is set to 2, because isPlaying, which resetTempo checks, requires state
    // 2.
    resetTempo();
  }

  /**
   * 释放
   */
  public void release() {
    prepared = false;
    if (mediaPlayer != null) {
      mediaPlayer.release();
      // Nulling the field makes later calls skip the player instead of touching a released one.
      mediaPlayer = null;
    }
    updateState(0, false);
  }

  public void seekTo(int position) {
    if (mediaPlayer != null) {
      // Seeks at once; onSeekComplete then sets the state to playing or paused.
      mediaPlayer.seekTo(position);
    }
  }

  public void setPendingSeekPosition(int position) {
    this.seekPending = true; this.pendingSeekPosition = position;
  }

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {
    updateState(5, false);
    if (listener != null) {
      listener.onPlayerCompletion(this);
    }
  }

  @Override
  public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
    Log.d(TAG, "onError: " + what + " " + extra);
    prepared = false;
    updateState(6, false);
    if (listener != null) {
      listener.onPlayerError(this);
    }
    // Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
    return true;
  }

  @Override
  public void onPrepared(MediaPlayer mediaPlayer) {
    prepared = true;
    // The state becomes 2 if the player is already playing and 1 otherwise; passing seek as true
    // makes the listener hear of it even when the state was already 1.
    this.updateState(mediaPlayer.isPlaying() ? 2 : 1, true);
    resetTempo();
    if (seekPending) {
      seekPending = false;
      seekTo(pendingSeekPosition);
    }
    if (listener != null) {
      listener.onPlayerPrepared(this);
    }
  }

  @Override
  public void onSeekComplete(MediaPlayer mediaPlayer) {
    // A finished seek lands on playing or paused, never prepared, and always notifies the listener
    // because seek is true.
    updateState(mediaPlayer.isPlaying() ? 2 : 3, true);
    if (listener != null) {
      listener.onPlayerSeekComplete(this);
    }
  }

  public void setState(int state) {
    updateState(state, false);
  }

  /**
   * isPlayingChanged is true when the state moves into or out of 2, or when seek is set; for
   * example, 2 to 3 gives true and 1 to 3 gives false. The listener is called only when the code
   * changes or seek is true, so repeating the current state without seek stays silent.
   */
  public void updateState(int state, boolean seek) {
    boolean stateChanged = this.state != state;
    boolean shouldShowPlayedState = this.state == 2;
    boolean showPlayedState = state == 2;
    boolean isPlayingChanged = shouldShowPlayedState != showPlayedState;

    isPlayingChanged = isPlayingChanged || seek;

    this.state = state;
    Log.d(TAG, "setCurrentState: " + state + " " + isPlayingChanged);
    if (stateChanged || seek) {
      if (listener != null) {
        listener.onStateChanged(this, state, isPlayingChanged);
      }
    }
  }

  public void setDataSource(Context context, Uri uri) {
    // Cleared before reset, so the getters ignore the player until onPrepared fires for the new
    // source. A failure leaves prepared false and goes to onError, as a failed prepare does.
    prepared = false;
    if (mediaPlayer != null) {
      try {
        mediaPlayer.reset();
        mediaPlayer.setDataSource(context, uri);
        mediaPlayer.prepareAsync();
      } catch (IOException e) {
        e.printStackTrace();
        // The extra value marks an I/O failure; other exceptions pass 0.
        onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
      } catch (Exception e) {
        e.printStackTrace();
        onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
      }
    }
  }

  public void applyPitch(float pitch) {
    try {
      if (pitch < 0) {
        return;
      }
      // Unlike applySpeed, pitch is pushed without checking prepared.
      if (mediaPlayer != null) {
        PlaybackParams playbackParams = mediaPlayer.getPlaybackParams().setPitch(pitch);
        mediaPlayer.setPlaybackParams(playbackParams);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setPitch(float pitch) {
    this.pitch = pitch;
    if (isPlaying()) {
      applyPitch(pitch);
    }
  }

  public void applySpeed(float speed) {
    try {
      if (speed < 0) {
        return;
      }
      if (mediaPlayer != null && prepared) {
        PlaybackParams playbackParams = mediaPlayer.getPlaybackParams().setSpeed(speed);
        mediaPlayer.setPlaybackParams(playbackParams);
        if (listener != null) {
          listener.onSpeedChanged(this, speed);
        }
      }
    } catch (IllegalArgumentException e) {
      if (speed > 1f) {
        applySpeed(speed - 0.1f);
      } else {
        applySpeed(speed + 0.1f);
      }
    } catch (Exception ignored) { }
  }

  public void setSpeed(float speed) {
    // The value is always stored but pushed to the player only while playing; otherwise it takes
    // effect through resetTempo when start runs.
    this.speed = speed;
    if (isPlaying()) {
      applySpeed(speed);
    }
  }

  /**
   * 设置音量
   *
   * @param volume volume for both channels
   */
  public void setVolume(float volume) {
    if (mediaPlayer != null) {
      mediaPlayer.setVolume(volume, volume);
    }
  }

  public void stop() {
    prepared = false;
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      // Calling stop and then reset returns the player to idle, so a later setDataSource can
      // prepare it again, unlike after release.
      mediaPlayer.reset();
    }
    updateState(4, false);
  }

  public AudioPlayer setListener(AudioPlayerListener listener) {
    this.listener = listener;
    // Returns this, so the call can be chained after construction.
    return this;
  }

  public interface AudioPlayerListener {

    void onPlayerError(AudioPlayer player);

    void onPlayerSeekComplete(AudioPlayer player);

    void onSpeedChanged(AudioPlayer player, float speed);

    void onPlayerCompletion(AudioPlayer player);

    void onPlayerPrepared(AudioPlayer player);

    /**
     * state carries one of the codes 0 to 6 listed on the state field.
     */
    void onStateChanged(AudioPlayer player, int state, boolean isPlayingChanged);

  }

}
