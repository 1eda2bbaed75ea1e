/*
 * Stands in for the media provider under MediaStore.AUTHORITY, keeping audio, playlists, playlist
 * members, images and video in one in-memory SQLite database built in onCreate. install registers
 * a new instance. The add* helpers insert rows through the content resolver, and for audio and
 * video also give ShadowMediaPlayer each row's content URI and length, so a MediaPlayer can
 * prepare and play it. Every resolver call is routed by the URI's path segments: members URIs go
 * to the map table joined with audio, and the others go to the table that a segment names.
 */
package kx.music.equalizer.player;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The "media" provider for tests: MediaStore's audio table, its playlists and their members, and
 * the images and video tables in an in-memory database.
 */
public class TestMediaStore extends ContentProvider {

    /**
     * Created in onCreate, which setupContentProvider calls, and held only in memory, so each
     * install starts with empty tables.
     */
    private SQLiteDatabase db;

    /** Registers the provider; returns it for inserting tracks. */
    public static TestMediaStore install() {
        return Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Inserts a playable track of the given length and returns its id. */
    public long addTrack(Context context, String title, String artist, long albumId, int durationMs) {
        // The artist id is derived from the album id plus 100, so album 1 gives artist 101. The
        // folder is /sdcard/Music, so "First" gets the path /sdcard/Music/First.mp3.
        return addTrack(context, title, artist, albumId + 100, albumId, "/sdcard/Music", durationMs);
    }

    /** Inserts a playable track of the artist and album in the folder and returns its id. */
    public long addTrack(Context context, String title, String artist, long artistId, long albumId, String folder,
                         int durationMs) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.ARTIST, artist);
        v.put(MediaStore.Audio.Media.ALBUM, title + " album");
        v.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        v.put(MediaStore.Audio.Media.ARTIST_ID, artistId);
        v.put(MediaStore.Audio.Media.DATA, folder + "/" + title + ".mp3");
        v.put(MediaStore.Audio.Media.DURATION, durationMs);
        v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        // The resolver routes this to insert below, and parseId reads the new row id from the URI
        // it returns.
        long id = ContentUris.parseId(context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
        // Gives ShadowMediaPlayer this content URI's length, with a preparation delay of 0, so a
        // player given the URI knows its duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return id;
    }

    @Override
    public boolean onCreate() {
        // A null path gives a database held only in memory.
        db = SQLiteDatabase.create(null);
        // date_added defaults to the current Unix time in seconds, because the add* helpers never
        // set it.
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
                + " album_id INTEGER, artist_id INTEGER, _data TEXT, duration INTEGER, is_music INTEGER, _size INTEGER,"
                + " date_added INTEGER DEFAULT (strftime('%s','now')))");
        db.execSQL("CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT, duration INTEGER,"
                + " _size INTEGER, date_modified INTEGER)");
        // Each member row links an audio_id to a playlist_id with a play_order; its own _id is the
        // member's id.
        db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY, audio_id INTEGER,"
                + " playlist_id INTEGER, play_order INTEGER)");
        return true;
    }

    /** Inserts a playable video of the given length under /sdcard/Movies and returns its id. */
    public long addVideo(Context context, String name, int durationMs) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Video.Media.DATA, "/sdcard/Movies/" + name);
        v.put(MediaStore.Video.Media.DURATION, durationMs);
        v.put(MediaStore.Video.Media.SIZE, 1000);
        long id = ContentUris.parseId(context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
                ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return id;
    }

    /** Inserts a picture of the images table and returns its id. */
    public long addImage(Context context, String path) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, path);
        return ContentUris.parseId(context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
    }

    /** A playlist's members: .../audio/playlists/ID/members. */
    private static String playlistOf(Uri uri) {
        List<String> path = uri.getPathSegments();
        // For example, external/audio/playlists/3/members has five segments with "playlists" at
        // index 2, giving "3". The playlists URI itself has only three segments and gives null.
        return path.size() == 5 && path.get(2).equals("playlists") ? path.get(3) : null;
    }

    /**
     * The order matters. Images and video are checked first, any other URI containing "playlists"
     * goes to audio_playlists, and everything else, including audio media, goes to audio.
     */
    private static String table(Uri uri) {
        if (uri.getPathSegments().contains("images")) {
            return "images";
        }
        if (uri.getPathSegments().contains("video")) {
            return "video";
        }
        return uri.getPathSegments().contains("playlists") ? "audio_playlists" : "audio";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String playlist = playlistOf(uri);
        if (playlist == null) {
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }
        // The playlist id is bound first because "playlist_id=?" comes before the caller's
        // selection in the where clause; the caller's arguments follow in their order. The
        // caller's selection is wrapped in parentheses, so an OR in it cannot widen past the
        // playlist filter.
        List<String> allArgs = new ArrayList<>();
        allArgs.add(playlist);
        if (args != null) {
            allArgs.addAll(Arrays.asList(args));
        }
        // The audio row's _id is renamed, so that a members query's _id is the member row's, as in the MediaStore.
        return db.query("audio_playlists_map JOIN (SELECT _id AS track_id, title, artist, album, album_id, artist_id,"
                + " _data, duration, is_music FROM audio) ON track_id = audio_id", projection,
                "playlist_id=?" + (selection == null ? "" : " AND (" + selection + ")"),
                allArgs.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String playlist = playlistOf(uri);
        if (playlist != null) {
            // The playlist id is taken from the URI and added to the caller's values. The member
            // row's id is appended to the members URI.
            values.put("playlist_id", playlist);
            return ContentUris.withAppendedId(uri, db.insert("audio_playlists_map", null, values));
        }
        // The new row id is appended to the URI given, which the add* helpers parse back out.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Deletes from the table that table() picks, with the caller's selection and arguments as
        // given.
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Writes the audio table whatever the URI.
        return db.update("audio", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
