package settings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.lyric.LyricBinder;
import app.player.PlayerPreferences;
import callbacks.MusicResultCallback;
import callbacks.SongEditCallback;
import com.fenvaro.music.base.ui.activity.ScanFilterMusicActivity;
import kx.music.equalizer.player.MyApplication;
import listener.LyricBindListener;
import tasks.DeleteTask;

/**
 * The other version's cover and lyric settings.
 * Covers: kind 0 is a song's cover, 2 an artist's image, 3 an album's cover. A cover the user
 * picked is kept per kind and id; without one, songs and albums show the MediaStore album art.
 * Lyrics: the folder of the bound .lrc files, and the lyric server the lyric script asks.
 * The track filter is the music scan's (ScanFilterMusicActivity).
 */
public class AppSettings {

    /**
     * An own preference file, keyed "kind_id"; e.g. kind 3 and id 7 gives "3_7".
     */
    private static final String COVERS = "song_covers";
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");
    /** Preference (in the player preferences) with the lyric server's base address, e.g. http://host:port. */
    public static final String KEY_LYRIC_SERVER = "lyric_server";

    /** The cover of kind for the id; songs fall back to their album's art (albumId). */
    public static String getCover(Context context, long id, long albumId, int kind) {
        // A picked cover wins over the album art.
        String picked = covers(context).getString(kind + "_" + id, null);
        if (picked != null) {
            return picked;
        }
        return ContentUris.withAppendedId(ALBUM_ART, albumId).toString();
    }

    /** The picked image of kind for the id, or "" when none was picked. */
    public static String getPickedCover(Context context, long id, int kind) {
        // "" rather than null, so callers can test isEmpty.
        return covers(context).getString(kind + "_" + id, "");
    }

    /** Drops the picked cover, so the default one shows again. */
    public static void clearCover(Context context, long id, int kind) {
        covers(context).edit().remove(kind + "_" + id).apply();
    }

    /** Lets the user pick an image for the cover; the callback gets the result. */
    public static void pickCover(Activity activity, long id, int kind, MusicResultCallback callback) {
        CoverPickFragment fragment = new CoverPickFragment();
        fragment.songId = id;
        fragment.kind = kind;
        fragment.callback = callback;
        FragmentManager manager = activity.getFragmentManager();
        // The fragment has no view and only relays the picker's result; allowing state loss lets
        // this run after the state is saved.
        manager.beginTransaction().add(fragment, "cover_pick").commitAllowingStateLoss();
    }

    /**
     * An online cover search for the name. There is no cover search service, so the search finds
     * nothing.
     */
    public static void searchCover(Activity activity, long id, int kind, String name, MusicResultCallback callback) {
        // The callback may be null; when present it always hears "not found" with RESULT_CANCELED.
        if (callback != null) {
            callback.onResult(false, id, name, kind, Activity.RESULT_CANCELED);
        }
    }

    /** The folder of the lyric files (named by song id). */
    public static String getLyricSource() {
        Context context = MyApplication.getInstance();
        // getExternalFilesDir returns null when storage is unavailable; the internal files folder
        // is used then.
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), "lyric");
        // mkdirs also returns false when the folder exists, so its result is not used.
        dir.mkdirs();
        return dir.getPath();
    }

    /** The base address of the lyric server the lyric script asks; "" for the script's own. */
    public static String getLyricServer(Context context) {
        // "" when unset; HttpHelper then keeps the script's own host. The preference must be
        // stored as a String.
        return (String) PlayerPreferences.getPlayerPreference(context, KEY_LYRIC_SERVER, "");
    }

    /** Looks the song's lyric up again (the cached file, a .lrc beside the music, then the lyric server). */
    public static void searchOnlineLyric(Activity activity, long id, String title, String artist, LyricBindListener listener) {
        LyricBinder.bindLyric(activity, id, title, artist == null ? "" : artist, getLyricSource(), true, false,
                result -> {
                    // A result of 0 or more counts as bound, a negative one as not.
                    listener.onLyricBound(result >= 0);
                    // The Kotlin callback returns Unit, so the Java lambda must return null.
                    return null;
                });
    }

    /** Lets the user pick a lyric file, kept as the song's lyric. */
    public static void pickLocalLyric(Activity activity, long id, LyricBindListener listener) {
        LyricPickFragment fragment = new LyricPickFragment();
        fragment.songId = id;
        fragment.listener = listener;
        activity.getFragmentManager().beginTransaction().add(fragment, "lyric_pick").commitAllowingStateLoss();
    }

    /** The track filter: the music scan that leaves out tracks shorter than its filter time. */
    public static void showTrackFilterDialog(Activity activity) {
        // start sits in the Kotlin companion object.
        ScanFilterMusicActivity.Companion.start(activity);
    }

    /** Forgets what was kept for a deleted song: its picked cover and its lyric file. */
    public static void clearSong(Activity activity, long id) {
        // Only kind 0, the song's own cover; album and artist covers stay.
        clearCover(activity, id, 0);
        // Named by id, as LyricPickFragment writes it.
        new File(getLyricSource(), id + ".lrc").delete();
    }

    /** Stores the song's new tags in the MediaStore; oldTitle is the title it had. */
    public static void editSongInfo(Activity activity, long id, String oldTitle, String title, String album,
                                    String artist, SongEditCallback callback) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        // Stays 0 when update throws, so the callback reports failure.
        int rows = 0;
        try {
            rows = activity.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.Audio.Media._ID + " = ?", new String[]{String.valueOf(id)});
        } catch (RuntimeException e) {
            // another app's file the user has not let this app change
        }
        // Success means at least one row changed; the new tags are passed either way.
        callback.onSongEdited(rows > 0, id, title, artist, album);
    }

    /** Deletes the songs' files and MediaStore rows, telling the listener of each and of the end. */
    public static void deleteSongs(Activity activity, long[] songIds, DeleteTask.DeleteListener listener) {
        ContentResolver resolver = activity.getContentResolver();
        List<Long> deleted = new ArrayList<>();
        for (long id : songIds) {
            String[] args = {String.valueOf(id)};
            // The path is read first, since deleting the row loses it.
            String path = null;
            try (Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.DATA}, MediaStore.Audio.Media._ID + " = ?", args, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            }
            try {
                // The file goes only after its row was deleted; the file delete's result is not
                // checked.
                if (resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + " = ?", args) > 0) {
                    if (path != null) {
                        new File(path).delete();
                    }
                    deleted.add(id);
                    // e.g. the second of three deleted gives (2, 3, id); ids that fail are skipped
                    // without a call.
                    listener.onSongDeleted(deleted.size(), songIds.length, id);
                }
            } catch (RuntimeException e) {
                // another app's file the user has not let this app delete
            }
        }
        // Also taken when songIds is empty.
        if (deleted.isEmpty()) {
            listener.onDeleteFailed();
        } else {
            listener.onDeleteSuccess(deleted);
        }
    }

    private static SharedPreferences covers(Context context) {
        return context.getSharedPreferences(COVERS, Context.MODE_PRIVATE);
    }

    /** Opens the system image picker and keeps the picked image as the cover. */
    public static class CoverPickFragment extends Fragment {

        private static final int REQUEST_PICK = 1;
        long songId;
        int kind;
        MusicResultCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Only on first creation; after a recreation the picker already open answers this
            // fragment.
            if (savedInstanceState == null) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                startActivityForResult(intent, REQUEST_PICK);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A pick needs RESULT_OK and a uri.
            boolean picked = resultCode == Activity.RESULT_OK && data != null && data.getData() != null;
            String image = picked ? data.getData().toString() : null;
            if (picked) {
                // The content uri is stored as the picker gave it.
                covers(getActivity()).edit().putString(kind + "_" + songId, image).apply();
            }
            if (callback != null) {
                // On cancel, image is null and resultCode tells why.
                callback.onResult(picked, songId, image, kind, resultCode);
            }
            // The fragment removes itself once answered.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /** Opens the system file picker and copies the picked file as the song's lyric. */
    public static class LyricPickFragment extends Fragment {

        private static final int REQUEST_PICK = 2;
        long songId;
        LyricBindListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                // Any file type; the content is not checked as a lyric.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQUEST_PICK);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            boolean picked = resultCode == Activity.RESULT_OK && data != null && data.getData() != null;
            if (picked) {
                // Overwrites "<songId>.lrc" in the lyric folder.
                try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(new File(getLyricSource(), songId + ".lrc"))) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end; the loop also stops on 0.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    // Marked bound only after the whole copy.
                    LyricBinder.Companion.setLyricBound(getActivity(), songId);
                } catch (Exception e) {
                    // Any failure, e.g. an unreadable uri, reports not bound.
                    picked = false;
                }
            }
            if (listener != null) {
                listener.onLyricBound(picked);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
