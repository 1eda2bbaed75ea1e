package listener;

/** Whether a lyric was bound to the song (picked from a file or found online). */
public interface LyricBindListener {

    /**
     * result is false when no lyric could be bound.
     */
    void onLyricBound(boolean result);
}
