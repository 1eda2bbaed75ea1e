package app.playback;

import android.app.Activity;
import android.content.Context;

import settings.AppSettings;

import callbacks.MusicResultCallback;

/**
 * Cover helpers that forward to AppSettings. A null activity or context is ignored, and getters
 * give "" instead.
 */
public class CoverArt {
    /**
     * Maps the caller's type 0, 1, 2 to the values 0, 2, 3 passed on; for example type 1 becomes
     * 2. Any other type, or a null activity, does nothing.
     */
    public static void pickLocalCover(Activity activity, long id, int type, MusicResultCallback callback) {
        if (activity == null) return;
        if (type == 0) {
            AppSettings.pickCover(activity, id, 0, callback);
        } else if (type == 1) {
            AppSettings.pickCover(activity, id, 2, callback);
        } else if (type == 2) {
            AppSettings.pickCover(activity, id, 3, callback);
        }
    }

    /**
     * Same type mapping as pickLocalCover (0→0, 1→2, 2→3), with the name passed through; unknown
     * types are ignored.
     */
    public static void searchOnlineCover(Activity activity, long id, String name, int type, MusicResultCallback callback) {
        if (activity == null) return;
        if (type == 0) {
            AppSettings.searchCover(activity, id, 0, name, callback);
        } else if (type == 1) {
            AppSettings.searchCover(activity, id, 2, name, callback);
        } else if (type == 2) {
            AppSettings.searchCover(activity, id, 3, name, callback);
        }
    }

    /**
     * Uses the same 0→0, 1→2, 2→3 mapping, so the three methods stay consistent; any other type
     * leaves the setting unchanged.
     */
    public static void resetCover(Context ctx, long id, int type) {
        if (ctx == null) return;
        if (type == 0) {
            AppSettings.clearCover(ctx, id, 0);
        } else if (type == 1) {
            AppSettings.clearCover(ctx, id, 2);
        } else if (type == 2) {
            AppSettings.clearCover(ctx, id, 3);
        }
    }

    public static String getAlbumCover(Context ctx, long id) {
        // A null context gives an empty string rather than null, so callers can display the result
        // directly.
        if (ctx == null) return "";
        // The id is passed twice on purpose here, while getSongCover passes the album id.
        return AppSettings.getCover(ctx, id, id, 3);
    }

    /**
     * Reads value 2 directly, the value type 1 maps to above, and only a picked image.
     */
    public static String getArtistImage(Context ctx, long id) {
        if (ctx == null) return "";
        return AppSettings.getPickedCover(ctx, id, 2);
    }

    /**
     * Value 0, as type 0 maps to. The album id goes alongside the song id, unlike getAlbumCover.
     */
    public static String getSongCover(Context ctx, long id, long albumId) {
        if (ctx == null) return "";
        return AppSettings.getCover(ctx, id, albumId, 0);
    }

}
