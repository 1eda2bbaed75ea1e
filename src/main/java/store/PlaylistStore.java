/*
 * Reads and edits MediaStore audio playlists through the ContentResolver, with static methods that
 * each take a Context. Favourites are ordinary members of the playlist named by FAVORITES_NAME:
 * getDefaultPlaylistId finds it by name, and isFavorite and toggleFavorite decide membership from
 * getMemberIds. The read methods and toggleFavorite log RuntimeExceptions and return -1 or an
 * empty list. createPlaylist, renamePlaylist, deletePlaylist and the add and remove methods let
 * exceptions from their own resolver calls propagate.
 */
package store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import kx.music.equalizer.player.util.Logger;
import model.Playlist;

/**
 * The other version's playlists over MediaStore. The favourites are the members of the default
 * playlist, which is made on the first toggle.
 */
public class PlaylistStore {

    private static final String TAG = "PlaylistStore";
    /** Name of the default (favourites) playlist. */
    private static final String FAVORITES_NAME = "Favorites";

    /** The id of the favourites playlist, or -1 while there is none. */
    public static long getDefaultPlaylistId(Context context) {
        // Any playlist with this exact name counts, including one made through createPlaylist;
        // when several match, the first row the cursor returns wins.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + " = ?",
                new String[]{FAVORITES_NAME}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            Logger.logError(TAG, "cannot read the playlists: " + e);
        }
        return -1;
    }

    public static boolean isFavorite(Context context, long songId) {
        long playlistId = getDefaultPlaylistId(context);
        // No favourites playlist yet means nothing is a favourite, so members are not queried.
        if (playlistId < 0) {
            return false;
        }
        // A failed member read gives an empty list, so the answer is then false.
        return getMemberIds(context, playlistId).contains(songId);
    }

    /** Adds the song to the favourites, or takes it out when it is there. */
    public static void toggleFavorite(Context context, long songId) {
        long playlistId = getDefaultPlaylistId(context);
        try {
            // On the first toggle the playlist is created here, and the song is then added to it.
            if (playlistId < 0) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Playlists.NAME, FAVORITES_NAME);
                Uri created = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                if (created == null) {
                    return;
                }
                // The new id is parsed from the last path segment of the returned row Uri.
                playlistId = Long.parseLong(created.getLastPathSegment());
            }
            Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            List<Long> ids = getMemberIds(context, playlistId);
            if (ids.contains(songId)) {
                // Deleting by audio id removes every row of that song, duplicates included.
                context.getContentResolver().delete(members, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?",
                        new String[]{String.valueOf(songId)});
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songId);
                // Play order is the member count plus one: with 3 members the new row gets 4.
                values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, ids.size() + 1);
                context.getContentResolver().insert(members, values);
            }
        } catch (RuntimeException e) {
            Logger.logError(TAG, "cannot change the favourites: " + e);
        }
    }

    /** The audio ids of a playlist, in play order. */
    public static List<Long> getMemberIds(Context context, long playlistId) {
        // Filled in PLAY_ORDER order; a null cursor or a failed query leaves it empty, which
        // callers read as no members.
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER)) {
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } catch (RuntimeException e) {
            Logger.logError(TAG, "cannot read the playlist " + playlistId + ": " + e);
        }
        return ids;
    }

    /** The MediaStore playlists, by name. */
    public static List<Playlist> getPlaylists(Context context) {
        List<Playlist> playlists = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null,
                MediaStore.Audio.Playlists.NAME)) {
            while (cursor != null && cursor.moveToNext()) {
                playlists.add(new Playlist(cursor.getLong(0), cursor.getString(1)));
            }
        } catch (RuntimeException e) {
            Logger.logError(TAG, "cannot read the playlists: " + e);
        }
        return playlists;
    }

    /** Makes an empty playlist; returns its id, or -1 when it could not be made. */
    public static long createPlaylist(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri created = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // Returns -1 when the insert gives no Uri; otherwise the id is the last path segment, as
        // in toggleFavorite.
        return created == null ? -1 : Long.parseLong(created.getLastPathSegment());
    }

    public static void renamePlaylist(Context context, String name, long playlistId) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // Matches by id, so only that playlist is renamed; an unknown id changes no rows.
        context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playlistId)});
    }

    public static void deletePlaylist(Context context, long playlistId) {
        context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playlistId)});
    }

    /** Appends the songs not yet in the playlist; returns how many were added. */
    public static int addSongsToPlaylist(Context context, long[] songIds, long playlistId) {
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // Members are read once, and each added id is then appended to this local list, so an id
        // repeated in songIds is inserted only once and play orders keep counting up. Example: 2
        // members and songIds {7, 9, 7} insert 7 at order 3 and 9 at order 4, returning 2.
        List<Long> ids = getMemberIds(context, playlistId);
        int added = 0;
        for (long songId : songIds) {
            if (!ids.contains(songId)) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songId);
                values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, ids.size() + 1);
                // A failed insert (null Uri) is neither counted nor remembered, so the next song
                // reuses its play order.
                if (context.getContentResolver().insert(members, values) != null) {
                    ids.add(songId);
                    added++;
                }
            }
        }
        return added;
    }

    public static int addSongToPlaylist(Context context, long songId, long playlistId) {
        return addSongsToPlaylist(context, new long[]{songId}, playlistId);
    }

    /** Takes the songs out of the playlist; returns how many rows went. */
    public static int removeTracks(Context context, long[] songIds, long playlistId) {
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        int removed = 0;
        for (long songId : songIds) {
            // The sum counts rows, not songs: a song present twice adds 2, an absent one adds 0.
            removed += context.getContentResolver().delete(members, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?",
                    new String[]{String.valueOf(songId)});
        }
        return removed;
    }

    public static int removeFromPlaylist(Context context, long songId, long playlistId) {
        return removeTracks(context, new long[]{songId}, playlistId);
    }
}
