package store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import kx.music.equalizer.player.util.Logger;

/**
 * The other version's playlists over MediaStore (also imported as storage., app.store., app.data.,
 * playlist. and app.library.PlaylistStore). The favourites are the members of the default
 * playlist, which is made on the first toggle.
 */
public class PlaylistStore {

    private static final String TAG = "PlaylistStore";
    /** Name of the default (favourites) playlist. */
    private static final String FAVORITES_NAME = "Favorites";

    /** The id of the favourites playlist, or -1 while there is none. */
    public static long getDefaultPlaylistId(Context context) {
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
        if (playlistId < 0) {
            return false;
        }
        return getMemberIds(context, playlistId).contains(songId);
    }

    /** Adds the song to the favourites, or takes it out when it is there. */
    public static void toggleFavorite(Context context, long songId) {
        long playlistId = getDefaultPlaylistId(context);
        try {
            if (playlistId < 0) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Playlists.NAME, FAVORITES_NAME);
                Uri created = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                if (created == null) {
                    return;
                }
                playlistId = Long.parseLong(created.getLastPathSegment());
            }
            Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            List<Long> ids = getMemberIds(context, playlistId);
            if (ids.contains(songId)) {
                context.getContentResolver().delete(members, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?",
                        new String[]{String.valueOf(songId)});
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songId);
                values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, ids.size() + 1);
                context.getContentResolver().insert(members, values);
            }
        } catch (RuntimeException e) {
            Logger.logError(TAG, "cannot change the favourites: " + e);
        }
    }

    /** The audio ids of a playlist, in play order. */
    public static List<Long> getMemberIds(Context context, long playlistId) {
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
}
