package app.model;

/** One timed line of a lyric: its start in ms and its text. */
public class LyricLine {

    /**
     * Start in ms from the song start. LyricParser sorts lines by it.
     */
    private final long time;
    private final String text;

    public LyricLine(long time, String text) {
        this.time = time;
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public String getText() {
        return text;
    }
}
