/*
 * Keeps one process-wide PlayQueue that other code swaps out whole, as PlaylistDialogs does after
 * a deletion. The getters forward to that queue and return null, or 0 for the position, until a
 * queue has been set.
 */
package app.menus;

import java.util.List;

import model.Song2;

import queue.PlayQueue;

public class PlayQueueHolder {

    private static PlayQueueHolder instance;
    private PlayQueue queue;

    /**
     * Builds the holder lazily on first call; later calls return the same instance.
     */
    public static PlayQueueHolder getInstance() {
        if (instance == null) {
            synchronized (PlayQueueHolder.class) {
                instance = new PlayQueueHolder();
            }
        }
        return instance;
    }

    public void setQueue(PlayQueue queue) {
        this.queue = queue;
    }

    public PlayQueue getQueue() {
        return queue;
    }

    public Song2 getCurrentSong() {
        return queue != null ? queue.getCurrentSong() : null;
    }

    public int getPosition() {
        return queue != null ? queue.getPosition() : 0;
    }

    public List<Song2> getSongs() {
        return queue != null ? queue.getSongs() : null;
    }

    public void reset() {
    }
}
