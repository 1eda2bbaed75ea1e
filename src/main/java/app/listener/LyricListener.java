package app.listener;

/** Taps on the lyric views; each view reports the ones it has. */
public abstract class LyricListener {

    /** A tap on the lyric; show tells whether the full lyric should show. */
    public void onLyricClick(boolean show) {
    }

    /** The play button at a line: time is the line's start in ms; true when handled. */
    public boolean onPlayClick(long time) {
        // Subclasses that handle the tap override this to return true.
        return false;
    }
}
