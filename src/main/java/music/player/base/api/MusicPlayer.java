package music.player.base.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * The player the home-screen widgets show and control, as PlayerManager holds it.
 */
public interface MusicPlayer {

    Context getContext();

    String getPackageName();

    String getTitle();

    String getArtist();

    long getAlbumId();

    /** The MediaStore id of the current track. */
    long getAudioId();

    boolean isPlaying();

    /** In ms. */
    long getDuration();

    /** In ms. */
    long getPosition();

    Uri getAlbumArtUri(long songId, long albumId);

    Bitmap getAlbumArt();

    boolean isFavorite(long audioId);

    void toggleFavorite();

    /** The code of the current PlayModeEnum, 1 to 6. */
    int getPlayMode();

    void switchPlayMode();

    /** Whether a broadcast with this action tells the widgets that the player changed. */
    boolean isWidgetUpdateAction(String action);

    /** The action of the list widget's row clicks. */
    String getListClickAction();

    /** The queue of audio ids, which the list widget shows. */
    long[] getQueue();

    /** Plays the queue's track at this position. */
    void playFromList(int position, long audioId);

    void previous();

    void next();

    void play();

    void pause();
}
