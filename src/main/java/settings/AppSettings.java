package settings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

import app.player.PlayerPreferences;
import callbacks.MusicResultCallback;
import kx.music.equalizer.player.MyApplication;

/**
 * The other version's cover and lyric settings (also imported as app.settings.AppSettings).
 * Covers: kind 0 is a song's cover, 2 an artist's image, 3 an album's cover. A cover the user
 * picked is kept per kind and id; without one, songs and albums show the MediaStore album art.
 * Lyrics: the folder of the bound .lrc files, and the lyric server the lyric script asks.
 */
public class AppSettings {

    private static final String COVERS = "song_covers";
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");
    /** Preference (in the player preferences) with the lyric server's base address, e.g. http://host:port. */
    public static final String KEY_LYRIC_SERVER = "lyric_server";

    /** The cover of kind for the id; songs fall back to their album's art (albumId). */
    public static String queryString(Context context, long id, long albumId, int kind) {
        String picked = covers(context).getString(kind + "_" + id, null);
        if (picked != null) {
            return picked;
        }
        return ContentUris.withAppendedId(ALBUM_ART, albumId).toString();
    }

    /** The picked image of kind for the id, or "" when none was picked. */
    public static String queryInfo(Context context, long id, int kind) {
        return covers(context).getString(kind + "_" + id, "");
    }

    /** Drops the picked cover, so the default one shows again. */
    public static void setPlaybackMode(Context context, long id, int kind) {
        covers(context).edit().remove(kind + "_" + id).apply();
    }

    /** Lets the user pick an image for the cover; the callback gets the result. */
    public static void startPlayback(Activity activity, long id, int kind, MusicResultCallback callback) {
        CoverPickFragment fragment = new CoverPickFragment();
        fragment.songId = id;
        fragment.kind = kind;
        fragment.callback = callback;
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, "cover_pick").commitAllowingStateLoss();
    }

    /**
     * An online cover search for the name. There is no cover search service, so the search finds
     * nothing.
     */
    public static void startPlaybackNamed(Activity activity, long id, int kind, String name, MusicResultCallback callback) {
        if (callback != null) {
            callback.onResult(false, id, name, kind, Activity.RESULT_CANCELED);
        }
    }

    /** The folder of the lyric files (named by song id). */
    public static String getLyricSource() {
        Context context = MyApplication.getInstance();
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), "lyric");
        dir.mkdirs();
        return dir.getPath();
    }

    /** The base address of the lyric server the lyric script asks; "" for the script's own. */
    public static String getLyricServer(Context context) {
        return (String) PlayerPreferences.getPlayerPreference(context, KEY_LYRIC_SERVER, "");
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
            if (savedInstanceState == null) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                startActivityForResult(intent, REQUEST_PICK);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            boolean picked = resultCode == Activity.RESULT_OK && data != null && data.getData() != null;
            String image = picked ? data.getData().toString() : null;
            if (picked) {
                covers(getActivity()).edit().putString(kind + "_" + songId, image).apply();
            }
            if (callback != null) {
                callback.onResult(picked, songId, image, kind, resultCode);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
