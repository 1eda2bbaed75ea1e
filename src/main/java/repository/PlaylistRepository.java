package repository;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.stats.PlayCounter;
import app.store.LibraryStore;
import model.Song2;
import store.PlaylistStore;

/**
 * The other version's song lists built from the playlists and the play counts (also imported as
 * app.data. and app.playlist.PlaylistRepository).
 */
public class PlaylistRepository {

    /** How many recently played songs are kept in the list. */
    private static final int RECENT_LIMIT = 100;

    /** The songs played, the last played first. */
    public static List<Song2> loadRecentSongs(Context context) {
        return LibraryStore.loadSongs(context, new PlayCounter(context).getRecentIds(RECENT_LIMIT));
    }

    /** The songs of the favourites playlist, in its order. */
    public static List<Song2> loadFavoriteSongs(Context context) {
        long playlistId = PlaylistStore.getDefaultPlaylistId(context);
        return LibraryStore.loadSongs(context, playlistId < 0 ? new ArrayList<>()
                : PlaylistStore.getMemberIds(context, playlistId));
    }
}
