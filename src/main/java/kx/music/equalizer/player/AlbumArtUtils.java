package kx.music.equalizer.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;

import java.io.File;
import java.io.InputStream;

import kx.music.equalizer.player.lrc.SharedPrefsUtil;

/**
 * The screens' helper for the playback service (binding, the current track, the queue) and for
 * artwork URIs and time strings. MusicUtils is the same helper under its older name.
 */
public class AlbumArtUtils {

    /** Non-zero lets SlideView take a swipe as "go back". */
    public static int flag;
    /** The pending bulk action of the main screen: -1 set by a bulk screen, 0 none. */
    public static int BUActionType;

    /** The bound service, or null. */
    static MusicPlayer sService;

    /** The buttons of a bulk selection screen. */
    public interface BulkActionListener {
        void doWhenClickAddPlaylist(View view);

        void doWhenClickAddQueue(View view);

        void doWhenClickBack(View view);

        void doWhenClickDelete(View view);
    }

    /** Told when deleteTracks has deleted the tracks. */
    public interface DeleteCallback {
        void onTracksDeleted();
    }

    /** What bindToService returns and unbindFromService takes back. */
    public static final class ServiceBinding {
        final ContextWrapper context;
        final ServiceConnection connection;

        ServiceBinding(ContextWrapper context, ServiceConnection connection) {
            this.context = context;
            this.connection = connection;
        }
    }

    /** Keeps sService in step with the binding, then tells the caller's connection. */
    static final class ServiceConnectionForwarder implements ServiceConnection {
        private final ServiceConnection callback;

        ServiceConnectionForwarder(ServiceConnection callback) {
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // sService is set before the caller hears of the connection, so the caller's
            // onServiceConnected can already use getCurrentAudioId and the other static helpers.
            sService = MusicPlayer.Stub.asInterface(service);
            if (callback != null) {
                callback.onServiceConnected(name, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The caller is told first, while sService still points at the service; it is cleared
            // only afterwards.
            if (callback != null) {
                callback.onServiceDisconnected(name);
            }
            sService = null;
        }
    }

    /**
     * Starts the playback service and binds it; a screen inside a tab host binds through its host.
     * Returns null when the service could not be bound.
     */
    public static ServiceBinding bindToService(Context context, ServiceConnection callback) {
        Context owner = context;
        // getParent is non-null only for an activity embedded in another, so a top-level screen
        // binds through itself.
        if (context instanceof Activity && ((Activity) context).getParent() != null) {
            owner = ((Activity) context).getParent();
        }
        ContextWrapper wrapper = new ContextWrapper(owner);
        // The service is started as well as bound, so it keeps running after every screen unbinds.
        // With flags 0, bindService itself would not create it.
        wrapper.startService(new Intent(wrapper, MusicService.class));
        ServiceConnection connection = new ServiceConnectionForwarder(callback);
        // The wrapper is kept in the ServiceBinding so that unbindFromService unbinds through the
        // same context that bound.
        if (wrapper.bindService(new Intent(wrapper, MusicService.class), connection, 0)) {
            return new ServiceBinding(wrapper, connection);
        }
        return null;
    }

    public static void unbindFromService(ServiceBinding binding) {
        if (binding != null) {
            // A null binding, which is what a failed bind returns, is ignored.
            binding.context.unbindService(binding.connection);
        }
    }

    /**
     * Short name for bindToService.
     */
    public static ServiceBinding bind(Context context, ServiceConnection callback) {
        return bindToService(context, callback);
    }

    /**
     * Short name for unbindFromService.
     */
    public static void unbind(ServiceBinding binding) {
        unbindFromService(binding);
    }

    /** The MediaStore id of the playing track, or -1 when none is or no service is bound. */
    public static long getCurrentAudioId() {
        if (sService != null) {
            try {
                // A failing call also gives -1.
                return sService.getAudioId();
            } catch (RemoteException ignored) {
            }
        }
        return -1;
    }

    /** Adds the tracks to the end of the playing queue. */
    public static void enqueueTracks(Context context, long[] ids) {
        enqueueTracks(context, ids, false);
    }

    /** Adds the tracks to the queue, or with replace makes them the queue and plays the first. */
    public static void enqueueTracks(Context context, long[] ids, boolean replace) {
        // Goes to the running service directly, not through sService. With no running service or
        // no ids, nothing is queued.
        MusicService service = MusicService.instance;
        if (service == null || ids.length == 0) {
            return;
        }
        if (replace) {
            service.open(ids, 0);
        } else {
            service.enqueue(ids);
        }
    }

    public static int getIntPreference(Context context, String name, int def) {
        // The value stored under name must be an Integer, or this cast throws.
        return (Integer) SharedPrefsUtil.get(context, name, def);
    }

    /** m:ss, or h:mm:ss from one hour up. */
    public static String makeTimeString(Context context, long secs) {
        // For example, 3725 s gives "1:02:05" and 125 s gives "2:05".
        if (secs >= 3600) {
            return String.format("%d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60);
        }
        return String.format("%d:%02d", secs / 60, secs % 60);
    }

    /**
     * An artist's line "n albums, m tracks" (tracks, albums, false), or an album's "m tracks"
     * (ignored, tracks, true).
     */
    public static String makeCountLabel(int tracks, int count, boolean isAlbum) {
        Context context = MyApplication.getInstance();
        String trackLabel = context.getString(R.string.counttracks);
        if (isAlbum) {
            return count + " " + trackLabel;
        }
        return count + " " + context.getString(R.string.countalbums) + ", " + tracks + " " + trackLabel;
    }

    /** The album's artwork: the cover chosen for it (saveCover) first, else MediaStore's. */
    public static Uri getAlbumArtUri(long albumId) {
        // "" means no cover was chosen for the album. For album 7 the key is "cover_7", and any
        // other value is taken as a file path.
        Object cover = SharedPrefsUtil.get(MyApplication.getInstance(), "cover_" + albumId, "");
        if (!"".equals(cover)) {
            return Uri.fromFile(new File((String) cover));
        }
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /** The artwork of the album with this name and artist, or an empty Uri when there is no such album. */
    public static Uri getAlbumArtUrl(String artist, String album) {
        Context context = MyApplication.getInstance();
        if (context != null && album != null && artist != null) {
            // The cursor is closed even when returning from inside. A null cursor is allowed by
            // try-with-resources.
            try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.ALBUM_ID},
                    MediaStore.Audio.Media.ALBUM + "=? AND " + MediaStore.Audio.Media.ARTIST + "=?",
                    new String[]{album, artist}, null)) {
                // No sort order is given, so when several albums share the name and artist, the
                // first row the provider returns wins.
                if (c != null && c.moveToFirst()) {
                    return getAlbumArtUri(c.getLong(0));
                }
            }
        }
        return Uri.EMPTY;
    }

    /** The album's artwork, or the track's own when the album is not known. */
    public static Uri getTrackArtUri(long id, long albumId) {
        // Album id 0 counts as known. Only a negative id falls back to the track's own artwork.
        if (albumId >= 0) {
            return getAlbumArtUri(albumId);
        }
        return Uri.parse("content://media/external/audio/media/" + id + "/albumart");
    }

    /** The artwork of the album, or of the track when the album is not known; null when there is none. */
    public static Bitmap getArtwork(Context context, long songId, long albumId) {
        if (albumId < 0 && songId < 0) {
            return null;
        }
        // Any failure to open the stream, such as an album with no artwork, ends in null, as does
        // data BitmapFactory cannot decode.
        try (InputStream in = context.getContentResolver().openInputStream(getTrackArtUri(songId, albumId))) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** Makes the picture at path the cover of the track or album with this id (kept under "cover_" + id). */
    public static void saveCover(Context context, String path, long id) {
        // getAlbumArtUri looks this key up with an album id.
        SharedPrefsUtil.put(context, "cover_" + id, path);
    }

    /** Appends the tracks to the end of a MediaStore playlist and tells the lists (playlist_addsongs). */
    public static void addToPlaylist(Context context, long[] ids, long playlistId) {
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // The new tracks take play orders after the current members. Three ids added to a playlist
        // of 5 get 5, 6 and 7.
        int base = 0;
        try (Cursor c = context.getContentResolver().query(members, new String[]{MediaStore.Audio.Playlists.Members._ID},
                null, null, null)) {
            if (c != null) {
                base = c.getCount();
            }
        }
        for (int i = 0; i < ids.length; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids[i]);
            // Membership is not checked, so a track already in the playlist gets a second row.
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
            context.getContentResolver().insert(members, values);
        }
        // setPackage keeps the broadcast inside this app.
        context.sendBroadcast(new Intent("kx.music.equalizer.player.playlist_addsongs").setPackage(context.getPackageName()));
    }

    /** Fills the "add to playlist" menu: a new playlist (item 4), then each playlist (item 3). */
    public static void makePlaylistMenu(Context context, Menu menu) {
        menu.clear();
        // All items are in group 1. Item id 4 is the new playlist, and 3 is any existing playlist.
        // The playlists follow in name order.
        menu.add(1, 4, 0, R.string.new_playlist);
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null,
                MediaStore.Audio.Playlists.NAME)) {
            while (c != null && c.moveToNext()) {
                // The playlist id travels in the item's intent as the extra "playlist".
                menu.add(1, 3, 0, c.getString(1)).setIntent(new Intent().putExtra("playlist", c.getLong(0)));
            }
        }
    }

    /**
     * Deletes the tracks from the device (their MediaStore rows and files), tells the list screens
     * (action_bulk_delete_notify), then the callback.
     */
    public static void deleteTracks(Context context, long[] ids, DeleteCallback callback) {
        ContentResolver resolver = context.getContentResolver();
        for (long id : ids) {
            String[] args = {String.valueOf(id)};
            // The file path is read before the row is deleted, because the row cannot be queried
            // afterwards.
            String path = null;
            try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.DATA}, MediaStore.Audio.Media._ID + "=?", args, null)) {
                if (c != null && c.moveToFirst()) {
                    path = c.getString(0);
                }
            }
            // The file is deleted only when a path was found. A failed file delete is not
            // reported.
            resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=?", args);
            if (path != null) {
                new File(path).delete();
            }
        }
        // The broadcast and the callback come once, after all ids, even when ids is empty. The
        // callback must not be null.
        context.sendBroadcast(new Intent("action_bulk_delete_notify").setPackage(context.getPackageName()));
        callback.onTracksDeleted();
    }

    /** Tells whoever watches the music library to read it again. */
    public static void refresh(Context context) {
        // A null observer means every registered observer is notified.
        context.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
    }
}
