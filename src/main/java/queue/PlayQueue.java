package queue;

import java.util.List;

import model.Song2;

/**
 * A play queue: the songs and the position of the current one (also imported as
 * app.queue.PlayQueue). The list is the caller's own, not a copy.
 */
public class PlayQueue {

    private List<Song2> songs;
    private int position;

    public PlayQueue(List<Song2> songs, int position) {
        this.songs = songs;
        this.position = position;
    }

    public List<Song2> getSongs() {
        return songs;
    }

    public void setSongs(List<Song2> songs) {
        this.songs = songs;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** The song at the position, or null when the position is outside the list. */
    public Song2 getCurrentSong() {
        if (songs == null || position < 0 || position >= songs.size()) {
            return null;
        }
        return songs.get(position);
    }
}
