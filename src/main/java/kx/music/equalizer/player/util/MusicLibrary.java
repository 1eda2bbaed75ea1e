package kx.music.equalizer.player.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import kx.music.equalizer.player.AlbumArtUtils;
import kx.music.equalizer.player.MusicService;
import kx.music.equalizer.player.MyApplication;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.model.ArtistGroup;
import kx.music.equalizer.player.model.FolderItem;
import kx.music.equalizer.player.model.MediaItem;
import kx.music.equalizer.player.model.Music;
import kx.music.equalizer.player.model.PlaylistItem;
import kx.music.equalizer.player.model.SearchResult;

/**
 * The library's lists as the MediaStore holds them (tracks filtered by playlist, album, artist,
 * folder or title; albums, artists, folders, playlists), and the ids that differ between two
 * loads of a track list.
 */
public class MusicLibrary {

    private static final String[] TRACK_COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
    private static final String MUSIC = MediaStore.Audio.Media.IS_MUSIC + "!=0";
    private static final String TRACK_ORDER = MediaStore.Audio.Media.TITLE;
    private static final long WEEK_SECONDS = 7 * 24 * 3600;

    /**
     * The tracks of a playlist ("nowplaying": the service's queue, "recentlyadded", or a MediaStore
     * playlist id), else of the album and/or artist id, else all music; a query keeps only titles
     * that hold it. The order is the one the list shows and PlaybackLauncher plays. refresh is true
     * when a shown list is read again; the query is the same.
     */
    public static ArrayList<Music> loadTracks(Context context, String playlist, String album, String artist,
                                              String query, boolean refresh) {
        if ("nowplaying".equals(playlist)) {
            return queueTracks(context);
        }
        StringBuilder where = new StringBuilder(MUSIC);
        List<String> args = new ArrayList<>();
        if ("recentlyadded".equals(playlist)) {
            int weeks = AlbumArtUtils.getIntPreference(context, "numweeks", 2);
            where.append(" AND ").append(MediaStore.Audio.Media.DATE_ADDED).append(">?");
            args.add(String.valueOf(System.currentTimeMillis() / 1000 - weeks * WEEK_SECONDS));
        } else if (playlist != null) {
            return playlistTracks(context, Long.parseLong(playlist), query);
        }
        if (album != null) {
            where.append(" AND ").append(MediaStore.Audio.Media.ALBUM_ID).append("=?");
            args.add(album);
        }
        if (artist != null) {
            where.append(" AND ").append(MediaStore.Audio.Media.ARTIST_ID).append("=?");
            args.add(artist);
        }
        addTitleFilter(where, args, query);
        return queryTracks(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_COLUMNS,
                where.toString(), args, TRACK_ORDER);
    }

    /** The tracks that lie directly in the folder (not in its subfolders), filtered by title as above. */
    public static ArrayList<Music> loadTracks(Context context, String folder, String query, boolean refresh) {
        StringBuilder where = new StringBuilder(MUSIC);
        List<String> args = new ArrayList<>();
        where.append(" AND ").append(MediaStore.Audio.Media.DATA).append(" LIKE ?");
        args.add(folder + "/%");
        addTitleFilter(where, args, query);
        ArrayList<Music> tracks = queryTracks(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_COLUMNS,
                where.toString(), args, TRACK_ORDER);
        ArrayList<Music> inFolder = new ArrayList<>();
        for (Music music : tracks) {
            if (folder.equals(new File(music.getPath()).getParent())) {
                inFolder.add(music);
            }
        }
        return inFolder;
    }

    /**
     * The ids in which two loads of a list differ, with their indexes: when the new list is longer,
     * the ids it adds at their new indexes, ascending, so that inserting them one by one in this
     * order lands each in its place; otherwise the ids it lacks at their old indexes, descending,
     * so that removing them one by one in this order does not shift the rows still to remove.
     */
    public static LinkedHashMap<Long, Integer> diffPositions(List<Music> oldList, List<Music> newList) {
        boolean added = oldList.size() < newList.size();
        List<Music> from = added ? newList : oldList;
        Set<Long> other = ids(added ? oldList : newList);
        LinkedHashMap<Long, Integer> positions = new LinkedHashMap<>();
        for (int n = 0; n < from.size(); n++) {
            int i = added ? n : from.size() - 1 - n;
            long id = from.get(i).getId();
            if (!other.contains(id)) {
                positions.put(id, i);
            }
        }
        return positions;
    }

    public static String getPlaylistName(String playlistId) {
        return queryName(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Playlists.NAME,
                MediaStore.Audio.Playlists._ID, playlistId);
    }

    public static String getAlbumName(String albumId) {
        return queryName(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID, albumId);
    }

    public static String getArtistName(String artistId) {
        return queryName(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ARTIST_ID, artistId);
    }

    /** The albums of the library by title, each with its artist and track count. */
    public static ArrayList<MediaItem> loadAlbums(Context context) {
        TreeMap<String, MediaItem> albums = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Music music : loadTracks(context, null, null, null, null, false)) {
            String key = music.getAlbum() + "\u0000" + music.getAlbumId();
            MediaItem album = albums.get(key);
            if (album == null) {
                albums.put(key, new MediaItem(music.getAlbumId(), music.getAlbum(), music.getArtist(),
                        music.getArtistId(), 1));
            } else {
                album.addTrack();
            }
        }
        return new ArrayList<>(albums.values());
    }

    /** The artists of the library by name, each holding its albums. */
    public static ArrayList<MultiItemEntity> loadArtists(Context context) {
        TreeMap<String, ArtistGroup> artists = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Music music : loadTracks(context, null, null, null, null, false)) {
            String key = music.getArtist() + "\u0000" + music.getArtistId();
            ArtistGroup artist = artists.get(key);
            if (artist == null) {
                artist = new ArtistGroup(music.getArtistId(), music.getArtist());
                artists.put(key, artist);
            }
            artist.addTrack(music.getAlbumId(), music.getAlbum());
        }
        return new ArrayList<MultiItemEntity>(artists.values());
    }

    /** The folders that hold music, by path. */
    public static ArrayList<FolderItem> loadFolders(Context context) {
        TreeMap<String, FolderItem> folders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Music music : loadTracks(context, null, null, null, null, false)) {
            File parent = new File(music.getPath()).getParentFile();
            if (parent == null) {
                continue;
            }
            FolderItem folder = folders.get(parent.getPath());
            if (folder == null) {
                folders.put(parent.getPath(), new FolderItem(parent.getName(), parent.getPath(), 1));
            } else {
                folder.addTrack();
            }
        }
        return new ArrayList<>(folders.values());
    }

    /**
     * The playlists row by row: recently added, the favourites playlist (made when there is none),
     * then the user's MediaStore playlists by name.
     */
    public static ArrayList<PlaylistItem> loadPlaylists(Context context) {
        ArrayList<PlaylistItem> playlists = new ArrayList<>();
        playlists.add(new PlaylistItem("recentlyadded", context.getString(R.string.recentlyadded),
                loadTracks(context, "recentlyadded", null, null, null, false).size()));
        long favorites = getFavoritesId(context);
        playlists.add(new PlaylistItem(String.valueOf(favorites), context.getString(R.string.my_favorite),
                playlistTracks(context, favorites, null).size()));
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                MediaStore.Audio.Playlists._ID + "!=?", new String[]{String.valueOf(favorites)},
                MediaStore.Audio.Playlists.NAME)) {
            while (c != null && c.moveToNext()) {
                playlists.add(new PlaylistItem(String.valueOf(c.getLong(0)), c.getString(1),
                        playlistTracks(context, c.getLong(0), null).size()));
            }
        }
        return playlists;
    }

    /** The id of the favourites playlist, made when the MediaStore has none of that name. */
    public static long getFavoritesId(Context context) {
        String name = context.getString(R.string.my_favorite);
        ContentResolver resolver = context.getContentResolver();
        try (Cursor c = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + "=?",
                new String[]{name}, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        return uri == null ? -1 : Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * What the search finds for the text: the tracks whose title holds it, then such artists, then
     * such albums; an empty text finds nothing.
     */
    public static ArrayList<SearchResult> querySongs(Context context, String text) {
        ArrayList<SearchResult> results = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return results;
        }
        for (Music music : loadTracks(context, null, null, null, text, false)) {
            results.add(new SearchResult(music));
        }
        String lower = text.toLowerCase();
        for (MultiItemEntity artist : loadArtists(context)) {
            String name = ((ArtistGroup) artist).getName();
            if (name != null && name.toLowerCase().contains(lower)) {
                results.add(new SearchResult((ArtistGroup) artist));
            }
        }
        for (MediaItem album : loadAlbums(context)) {
            if (album.getTitle() != null && album.getTitle().toLowerCase().contains(lower)) {
                results.add(new SearchResult(album));
            }
        }
        return results;
    }

    /** The ids of the tracks, in order. */
    public static long[] toIds(List<Music> tracks) {
        long[] ids = new long[tracks.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = tracks.get(i).getId();
        }
        return ids;
    }

    private static ArrayList<Music> playlistTracks(Context context, long playlistId, String query) {
        String[] columns = TRACK_COLUMNS.clone();
        columns[0] = MediaStore.Audio.Playlists.Members.AUDIO_ID;
        StringBuilder where = new StringBuilder(MUSIC);
        List<String> args = new ArrayList<>();
        addTitleFilter(where, args, query);
        return queryTracks(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                columns, where.toString(), args, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
    }

    private static ArrayList<Music> queueTracks(Context context) {
        MusicService service = MusicService.instance;
        ArrayList<Music> tracks = new ArrayList<>();
        if (service == null) {
            return tracks;
        }
        for (long id : service.getQueue()) {
            List<String> args = new ArrayList<>();
            args.add(String.valueOf(id));
            tracks.addAll(queryTracks(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_COLUMNS,
                    MediaStore.Audio.Media._ID + "=?", args, null));
        }
        return tracks;
    }

    private static void addTitleFilter(StringBuilder where, List<String> args, String query) {
        if (!TextUtils.isEmpty(query)) {
            where.append(" AND ").append(MediaStore.Audio.Media.TITLE).append(" LIKE ?");
            args.add("%" + query + "%");
        }
    }

    private static ArrayList<Music> queryTracks(Context context, Uri uri, String[] columns, String where,
                                                List<String> args, String order) {
        ArrayList<Music> tracks = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(uri, columns, where, args.toArray(new String[0]), order)) {
            while (c != null && c.moveToNext()) {
                tracks.add(new Music(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getLong(4),
                        c.getLong(5), c.getString(6), c.getLong(7)));
            }
        }
        return tracks;
    }

    private static String queryName(Uri uri, String column, String idColumn, String id) {
        try (Cursor c = MyApplication.getInstance().getContentResolver().query(uri, new String[]{column},
                idColumn + "=?", new String[]{id}, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        }
        return "";
    }

    private static Set<Long> ids(List<Music> tracks) {
        Set<Long> ids = new HashSet<>();
        for (Music music : tracks) {
            ids.add(music.getId());
        }
        return ids;
    }
}
