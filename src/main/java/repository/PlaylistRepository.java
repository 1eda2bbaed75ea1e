package repository;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.stats.PlayCounter;
import app.store.LibraryStore;
import kx.music.equalizer.player.R;
import model.Playlist;
import model.Song2;
import store.PlaylistStore;

/**
 * The other version's song lists built from the playlists and the play counts.
 */
public class PlaylistRepository {

    /** The fixed lists: the recently added songs (weeks set in WeekPickerDialog) and the recently played ones. */
    public static final long RECENTLY_ADDED = -10000001L;
    /**
     * Negative ids, so they cannot clash with MediaStore playlist ids; getPlaylistSongs checks
     * them before any lookup.
     */
    public static final long RECENTLY_PLAYED = -10000002L;

    /** How many recently played songs are kept in the list. */
    private static final int RECENT_LIMIT = 100;

    /** The songs played, the last played first. */
    public static List<Song2> loadRecentSongs(Context context) {
        // At most RECENT_LIMIT ids are asked for.
        return LibraryStore.loadSongs(context, new PlayCounter(context).getRecentIds(RECENT_LIMIT));
    }

    /** The songs of the favourites playlist, in its order. */
    public static List<Song2> loadFavoriteSongs(Context context) {
        long playlistId = PlaylistStore.getDefaultPlaylistId(context);
        // A negative id means there is no favourites playlist; an empty id list is passed instead.
        return LibraryStore.loadSongs(context, playlistId < 0 ? new ArrayList<>()
                : PlaylistStore.getMemberIds(context, playlistId));
    }

    /** The MediaStore playlists, after the two fixed lists when withFixed. */
    public static List<Playlist> getPlaylists(Context context, boolean withFixed) {
        List<Playlist> playlists = new ArrayList<>();
        if (withFixed) {
            // The fixed lists are added first, so they lead the list.
            playlists.add(new Playlist(RECENTLY_ADDED, context.getString(R.string.recentlyadded)));
            playlists.add(new Playlist(RECENTLY_PLAYED, context.getString(R.string.recently_played)));
        }
        playlists.addAll(PlaylistStore.getPlaylists(context));
        return playlists;
    }

    /** The songs of a playlist or a fixed list. */
    public static List<Song2> getPlaylistSongs(Context context, long playlistId) {
        if (playlistId == RECENTLY_ADDED) {
            return LibraryStore.getRecentlyAddedSongs(context);
        }
        if (playlistId == RECENTLY_PLAYED) {
            return loadRecentSongs(context);
        }
        return LibraryStore.loadSongs(context, PlaylistStore.getMemberIds(context, playlistId));
    }

    /** The songs that could be added to the playlist: the ones not in it yet. */
    public static List<Song2> queryTracks(Context context, long playlistId) {
        List<Long> members = PlaylistStore.getMemberIds(context, playlistId);
        List<Song2> songs = LibraryStore.getAllSongs(context);
        // Walks backwards so a removal does not shift songs not yet checked.
        for (int i = songs.size() - 1; i >= 0; i--) {
            if (members.contains(songs.get(i).getId())) {
                songs.remove(i);
            }
        }
        // The list from getAllSongs is changed in place and returned.
        return songs;
    }
}
