package kx.music.equalizer.player;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The "media" provider for tests: MediaStore's audio and video tables in an in-memory database. */
public class TestMediaStore extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the provider; returns it for inserting tracks. */
    public static TestMediaStore install() {
        return Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Inserts a playable track of the given length and returns its id. */
    public long addTrack(Context context, String title, String artist, long albumId, int durationMs) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.ARTIST, artist);
        v.put(MediaStore.Audio.Media.ALBUM, title + " album");
        v.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        v.put(MediaStore.Audio.Media.ARTIST_ID, albumId + 100);
        v.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/" + title + ".mp3");
        v.put(MediaStore.Audio.Media.DURATION, durationMs);
        v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        long id = ContentUris.parseId(context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return id;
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

    private static String table(Uri uri) {
        return uri.getPathSegments().contains("video") ? "video" : "audio";
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
                + " album_id INTEGER, artist_id INTEGER, _data TEXT, duration INTEGER, is_music INTEGER)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT, duration INTEGER,"
                + " _size INTEGER, date_modified INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, table(uri).equals("video") ? sortOrder : null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
