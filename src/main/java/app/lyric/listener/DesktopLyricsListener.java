/*
 * Of these members, DesktopLyricWindow calls getPlaybackPosition and getCurrentSongTitle on every
 * tick, getDesktopLyricSize and getDesktopLyricColor in show, and lockLyrics when the unlocked
 * window is tapped.
 */
package app.lyric.listener;

/** What the desktop lyric window asks of the playback service. */
public interface DesktopLyricsListener {

    String getCurrentSongTitle();

    boolean isPlayingFlag();

    long getPlaybackPosition();

    long getDurationMillis();

    void setSeekPosition(long position);

    void skipTrack(boolean forward);

    void setRepeat(boolean forward);

    void playToggle();

    void setLyricOffset(int timeDelta);

    float getDesktopLyricSize();

    void setDesktopLyricSize(float size);

    int getDesktopLyricColor();

    void setDesktopLyricColor(int color);

    void lockLyrics();

    void disableLyrics();

    void removeLyricSlide();

    String getPlayStateAction();

    String getMusicInfoAction();

    void openMainScreen();
}
