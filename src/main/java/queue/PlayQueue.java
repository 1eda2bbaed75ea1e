package queue;

import java.util.ArrayList;
import java.util.List;

import model.Song2;

/**
 * A play queue: the songs and the position of the current one. It holds its own copy of the
 * caller's list, so a screen that changes its list afterwards leaves the queue as it is.
 */
public class PlayQueue {

    private List<Song2> songs;
    private int position;

    public PlayQueue(List<Song2> songs, int position) {
        this.songs = copyOf(songs);
        // The position is not checked; getCurrentSong copes with out-of-range values.
        this.position = position;
    }

    public List<Song2> getSongs() {
        // This is the queue's own list, so changes made through it change the queue.
        return songs;
    }

    public void setSongs(List<Song2> songs) {
        this.songs = copyOf(songs);
    }

    private static List<Song2> copyOf(List<Song2> songs) {
        // A null list stays null.
        return songs == null ? null : new ArrayList<>(songs);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** The song at the position, or null when the position is outside the list. */
    public Song2 getCurrentSong() {
        // e.g. three songs and position 3 gives null.
        if (songs == null || position < 0 || position >= songs.size()) {
            return null;
        }
        return songs.get(position);
    }
}
