/*
 * Keeps one process-wide reference to the current AudioPlayer and forwards calls to it. Each call
 * does nothing, or returns 0 or false, when no player is held. getInstance creates the holder
 * lazily, using double-checked locking on a volatile field. setPlayer releases the held player
 * before taking a different one.
 */
package app.media3;

public class PlayerHolder {
  private AudioPlayer player;
  private static volatile PlayerHolder instance;

  public static PlayerHolder getInstance() {
    if (instance == null) {
      synchronized (PlayerHolder.class) {
        if (instance == null) {
          instance = new PlayerHolder();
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
      // Cleared so forwarded calls stop reaching the released player.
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

  public void setPlayer(AudioPlayer newPlayer) {
    if (this.player != newPlayer) {
      // Passing the already held instance is a no-op, so a player never releases itself.
      release(); this.player = newPlayer;
    }
  }

  public void setPitch(float pitch) {
    if (this.player != null) {
      this.player.setPitch(pitch);
    }
  }

  public void setSpeed(float speed) {
    if (this.player != null) {
      this.player.setSpeed(speed);
    }
  }

}
