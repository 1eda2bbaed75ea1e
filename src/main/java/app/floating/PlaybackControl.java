/*
 * Declares the calls a floating player window makes on the playback service, with no
 * implementation of its own: reading the current song, the queue and three stored song lists,
 * starting a list at an index, loading a cover into an ImageView, and toggling play, play mode and
 * favorite. It also covers reading position, duration and audio session, getting three action
 * strings and opening the main screen.
 */
package app.floating;

import android.widget.ImageView;

import java.util.List;

import model.Song2;

/** What the floating player window asks of the playback service. */
public interface PlaybackControl {

    Song2 getCurrentSong();

    List<Song2> getQueue();

    List<Song2> getRecentSongs();

    List<Song2> getFavoriteSongs();

    List<Song2> getLocalSongs();

    void playSongList(List<Song2> songs, int startIndex);

    void loadSongCover(ImageView view, long songId, long albumId);

    boolean isPlayingNow();

    void togglePlay();

    int getPlayMode();

    int getPlayPosition();

    void onPlayModeChanged();

    boolean isFavorite();

    void onFavoriteRequested();

    int getAudioSession();

    long getPositionMillis();

    long getDurationValue();

    String getMusicInfoBroadcast();

    String getPlayStateBroadcast();

    String getPlaylistAction();

    void openMainActivity();
}
