/*
 * Gives the A-B repeat dialog the current song, the player's duration and the play position from
 * the running MusicService. Seeking goes through PlaybackController.
 */
package player;

import android.content.Context;

import com.fenvaro.musicplayer8.service.MusicService;

import app.playback.control.PlaybackController;
import model.Song2;

/** The current song and position of the MusicService player, for the A-B repeat dialog. */
public class PlayerHelper {

    private static PlayerHelper instance;

    /**
     * The instance is lazily created one time and shared. The context argument is not used.
     */
    public static synchronized PlayerHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerHelper();
        }
        return instance;
    }

    public void seekTo(int position) {
        PlaybackController.seekTo(position);
    }

    /** The song being played with the player's duration, or null when nothing is loaded. */
    public Media currentMedia() {
        MusicService service = MusicService.getInstance();
        Song2 song = PlaybackController.getCurrentSong();
        // A Media is built only when both the service and a current song exist, so callers must
        // handle null.
        if (service == null || song == null) {
            return null;
        }
        return new Media(song, service.getDuration());
    }

    public int currentPosition() {
        MusicService service = MusicService.getInstance();
        // Returns 0 when the service is not running. The long position is cast to int.
        return service != null ? (int) service.getCurrentPosition() : 0;
    }

    public static class Media {
        private final Song2 song;
        private final long duration;

        Media(Song2 song, long duration) {
            this.song = song;
            this.duration = duration;
        }

        public Song2 getSong() {
            return song;
        }

        public long getDuration() {
            return duration;
        }
    }
}
