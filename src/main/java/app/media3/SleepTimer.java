package app.media3;

/**
 * Process-wide holder for the current AudioPlayer. Every call is forwarded to it, and does nothing
 * while none is set.
 */
public class SleepTimer {
  private AudioPlayer player;
  private static volatile SleepTimer instance;

  public static SleepTimer getInstance() {
    if (instance == null) {
      synchronized (SleepTimer.class) {
        if (instance == null) {
          instance = new SleepTimer();
        }
      }
    }
    return instance;
  }

  public int getAudioSessionId() {
    if (this.player != null) {
      return this.player.getAudioSessionId();
    }
    return 0;
  }

  public boolean isPlaying() {
    if (this.player != null) {
      return this.player.isPlaying();
    }
    return false;
  }

  public void release() {
    if (this.player != null) {
      this.player.release();
      this.player = null;
    }
  }

  public void seekTo(int positionMs) {
    if (this.player != null) {
      this.player.seekTo(positionMs);
    }
  }

  public void setPendingSeekPosition(int position) {
    if (this.player != null) {
      this.player.setPendingSeekPosition(position);
    }
  }

  public void setPlayer(AudioPlayer player2) {
    if (this.player != player2) {
      // A different player releases the old one first, and passing null just releases. Setting the
      // same player again does nothing.
      release(); this.player = player2;
    }
  }

  public void setPitch(float pitch2) {
    if (this.player != null) {
      this.player.setPitch2(pitch2);
    }
  }

  public void setSpeed(float speed2) {
    if (this.player != null) {
      this.player.setSpeed2(speed2);
    }
  }

}
