package app.store;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import model.Song2;

/**
 * The other version's music library over MediaStore (also imported as app.library.LibraryStore
 * and media.LibraryStore).
 */
public class LibraryStore {

    private static final String[] SONG_COLUMNS = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA};

    /** Every music track, by title. */
    public static List<Song2> loadAllSongs(Context context) {
        return querySongs(context, MediaStore.Audio.Media.IS_MUSIC + " != 0", null);
    }

    /** The tracks with these ids, in the order of the ids; ids no longer in the library are skipped. */
    public static List<Song2> loadSongs(Context context, List<Long> ids) {
        List<Song2> result = new ArrayList<>();
        if (ids.isEmpty()) {
            return result;
        }
        StringBuilder selection = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
        String[] args = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids.get(i));
        }
        selection.append(")");
        List<Song2> found = querySongs(context, selection.toString(), args);
        for (Long id : ids) {
            for (Song2 song : found) {
                if (song.getId() == id) {
                    result.add(song);
                    break;
                }
            }
        }
        return result;
    }

    private static List<Song2> querySongs(Context context, String selection, String[] args) {
        List<Song2> songs = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                SONG_COLUMNS, selection, args, MediaStore.Audio.Media.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                Song2 song = new Song2();
                song.setId(cursor.getLong(0));
                song.setTitle(cursor.getString(1));
                song.setArtist(cursor.getString(2));
                song.setAlbum(cursor.getString(3));
                song.setAlbumId(cursor.getLong(4));
                song.setDuration(cursor.getInt(5));
                song.setPath(cursor.getString(6));
                song.setUri(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId()));
                songs.add(song);
            }
        }
        return songs;
    }
}
