/*
 * Reads songs, artists, albums and folders from MediaStore's external audio tables and stores sort
 * choices in the "library_sort" preferences. Every song query goes through querySongs, which maps
 * cursor rows into Song2 objects. The saved sort strings are passed unchanged as ORDER BY clauses;
 * artists, albums and folders are built from their own queries.
 */
package app.store;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.player.PlayerSettings;
import model.Album;
import model.Album2;
import model.FolderItem;
import model.Song2;

/**
 * The other version's music library over MediaStore.
 */
public class LibraryStore {

    /**
     * querySongs reads these columns by position 0 to 7, so adding or reordering a column means
     * changing those indexes too.
     */
    private static final String[] SONG_COLUMNS = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.SIZE};
    /**
     * Keeps only rows MediaStore marks as music; every song query here includes it.
     */
    private static final String MUSIC = MediaStore.Audio.Media.IS_MUSIC + " != 0";
    private static final String SORTS = "library_sort";

    /** Every music track, by title. */
    public static List<Song2> loadAllSongs(Context context) {
        return querySongs(context, MUSIC, null);
    }

    /** The tracks with these ids, in the order of the ids; ids no longer in the library are skipped. */
    public static List<Song2> loadSongs(Context context, List<Long> ids) {
        List<Song2> result = new ArrayList<>();
        // An empty id list returns at once, because "_id IN ()" with no values is not valid SQL.
        if (ids.isEmpty()) {
            return result;
        }
        // One placeholder per id: ids [7, 3] give "_id IN (?,?)" with args "7" and "3".
        StringBuilder selection = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
        String[] args = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids.get(i));
        }
        selection.append(")");
        List<Song2> found = querySongs(context, selection.toString(), args);
        // The query returns rows in title order, so this loop rebuilds the callers' order; a
        // repeated id yields the song twice.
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

    /** Every music track, in the order the song list's sort dialog stored (type 0, as the artist sort). */
    public static List<Song2> getAllSongs(Context context) {
        return querySongs(context, MUSIC, null, songOrder(context));
    }

    /** The tracks added in the last PlayerSettings.lastAddWeek weeks, newest first. */
    public static List<Song2> getRecentlyAddedSongs(Context context) {
        // DATE_ADDED is stored in seconds, so "now" is divided by 1000 as well. A lastAddWeek of 2
        // reaches back 1,209,600 seconds, and 7L keeps the product in long arithmetic.
        long since = System.currentTimeMillis() / 1000 - PlayerSettings.getInstance().lastAddWeek * 7L * 24 * 3600;
        return querySongs(context, MUSIC + " AND " + MediaStore.Audio.Media.DATE_ADDED + " > ?",
                new String[]{String.valueOf(since)}, MediaStore.Audio.Media.DATE_ADDED + " DESC");
    }

    public static List<Song2> getAlbumSongs(Context context, long albumId) {
        return querySongs(context, MUSIC + " AND " + MediaStore.Audio.Media.ALBUM_ID + " = ?",
                new String[]{String.valueOf(albumId)}, songOrder(context));
    }

    public static List<Song2> getArtistSongs(Context context, long artistId) {
        return querySongs(context, MUSIC + " AND " + MediaStore.Audio.Media.ARTIST_ID + " = ?",
                new String[]{String.valueOf(artistId)}, songOrder(context));
    }

    /** The tracks right in the folder, not in its subfolders. */
    public static List<Song2> getFolderSongs(Context context, String path) {
        // LIKE "path/%" also matches files in subfolders; the loop below drops those by comparing
        // each parent folder with the path exactly. This means the path must be given without a
        // trailing slash.
        List<Song2> songs = querySongs(context, MUSIC + " AND " + MediaStore.Audio.Media.DATA + " LIKE ?",
                new String[]{path + "/%"}, songOrder(context));
        // Walking backwards means each remove shifts only entries already checked.
        for (int i = songs.size() - 1; i >= 0; i--) {
            if (!path.equals(new File(songs.get(i).getPath()).getParent())) {
                songs.remove(i);
            }
        }
        return songs;
    }

    /** The artists, in the order of the artist list's sort (type 1, stored as the album sort). */
    public static List<Album2> getArtists(Context context) {
        List<Album2> artists = new ArrayList<>();
        // The projection order matches the getLong, getString and getInt indexes below; with no
        // saved "album_sort" the list is ordered by ARTIST_KEY.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_TRACKS}, null, null,
                sort(context, "album_sort", MediaStore.Audio.Artists.ARTIST_KEY))) {
            // The resolver may return a null cursor, which yields an empty list.
            while (cursor != null && cursor.moveToNext()) {
                artists.add(new Album2(cursor.getLong(0), cursor.getString(1), cursor.getInt(2)));
            }
        }
        return artists;
    }

    /** The albums, in the order of the album list's sort (type 2, stored as the song sort). */
    public static List<Album> getAlbums(Context context) {
        List<Album> albums = new ArrayList<>();
        // Ordered by the saved "song_sort" value, or ALBUM_KEY when none is saved.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.NUMBER_OF_SONGS}, null, null,
                sort(context, "song_sort", MediaStore.Audio.Albums.ALBUM_KEY))) {
            while (cursor != null && cursor.moveToNext()) {
                albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
            }
        }
        return albums;
    }

    /** The folders holding music, by path or, for the "songCount" sort, by song count (type 4, the playlist sort). */
    public static List<FolderItem> getFolders(Context context) {
        // Songs arrive sorted by file path and LinkedHashMap keeps insertion order, so folders
        // come out in path order. /a/x, /a/y and /b/z give /a with 2 songs and /b with 1.
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Song2 song : querySongs(context, MUSIC, null, MediaStore.Audio.Media.DATA)) {
            String folder = new File(song.getPath()).getParent();
            Integer count = counts.get(folder);
            counts.put(folder, count == null ? 1 : count + 1);
        }
        List<FolderItem> folders = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            folders.add(new FolderItem(entry.getKey(), entry.getValue()));
        }
        if ("songCount".equals(getPlaylistSort(context))) {
            // The sort is stable and goes by descending count, so folders with equal counts stay
            // in path order.
            Collections.sort(folders, (a, b) -> b.getSongCount() - a.getSongCount());
        }
        return folders;
    }

    public static List<Song2> searchSongs(Context context, String query) {
        // A substring match on the title; a '%' or '_' in the query acts as a LIKE wildcard.
        return querySongs(context, MUSIC + " AND " + MediaStore.Audio.Media.TITLE + " LIKE ?",
                new String[]{"%" + query + "%"}, MediaStore.Audio.Media.TITLE);
    }

    /**
     * Filters getArtists in memory, comparing names after toLowerCase and skipping artists with a
     * null name; the results keep the artist list's sort.
     */
    public static List<Album2> searchArtists(Context context, String query) {
        List<Album2> found = new ArrayList<>();
        for (Album2 artist : getArtists(context)) {
            if (artist.getName() != null && artist.getName().toLowerCase().contains(query.toLowerCase())) {
                found.add(artist);
            }
        }
        return found;
    }

    public static List<Album> searchAlbums(Context context, String query) {
        List<Album> found = new ArrayList<>();
        for (Album album : getAlbums(context)) {
            if (album.getName() != null && album.getName().toLowerCase().contains(query.toLowerCase())) {
                found.add(album);
            }
        }
        return found;
    }

    /**
     * These getters return null when nothing has been saved, while sort() falls back to a default
     * column.
     */
    public static String getArtistSort(Context context) {
        return sorts(context).getString("artist_sort", null);
    }

    public static String getAlbumSort(Context context) {
        return sorts(context).getString("album_sort", null);
    }

    public static String getSongSort(Context context) {
        return sorts(context).getString("song_sort", null);
    }

    public static String getFolderSort(Context context) {
        return sorts(context).getString("folder_sort", null);
    }

    public static String getPlaylistSort(Context context) {
        return sorts(context).getString("playlist_sort", null);
    }

    public static void saveArtistSort(Context context, String sort) {
        sorts(context).edit().putString("artist_sort", sort).apply();
    }

    public static void saveAlbumSort(Context context, String sort) {
        sorts(context).edit().putString("album_sort", sort).apply();
    }

    public static void saveSongSort(Context context, String sort) {
        sorts(context).edit().putString("song_sort", sort).apply();
    }

    public static void savePlaylistSort(Context context, String sort) {
        sorts(context).edit().putString("playlist_sort", sort).apply();
    }

    private static SharedPreferences sorts(Context context) {
        return context.getSharedPreferences(SORTS, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or byName when the key is missing.
     */
    private static String sort(Context context, String key, String byName) {
        return sorts(context).getString(key, byName);
    }

    private static String songOrder(Context context) {
        // Title order is the fallback when no song order has been saved.
        return sort(context, "artist_sort", MediaStore.Audio.Media.TITLE);
    }

    private static List<Song2> querySongs(Context context, String selection, String[] args) {
        return querySongs(context, selection, args, MediaStore.Audio.Media.TITLE);
    }

    /**
     * Builds one Song2 per row, reading columns by position in SONG_COLUMNS, and derives its
     * content URI from the row id.
     */
    private static List<Song2> querySongs(Context context, String selection, String[] args, String order) {
        List<Song2> songs = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                SONG_COLUMNS, selection, args, order)) {
            while (cursor != null && cursor.moveToNext()) {
                Song2 song = new Song2();
                song.setId(cursor.getLong(0));
                song.setTitle(cursor.getString(1));
                song.setArtist(cursor.getString(2));
                song.setAlbum(cursor.getString(3));
                song.setAlbumId(cursor.getLong(4));
                song.setDuration(cursor.getInt(5));
                song.setPath(cursor.getString(6));
                song.setSize(cursor.getLong(7));
                song.setUri(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId()));
                songs.add(song);
            }
        }
        return songs;
    }
}
