package app.playback;

import android.app.Activity;
import android.content.Context;

import settings.AppSettings;

import callbacks.MusicResultCallback;

public class PlaybackActions {
    /**
     * Maps the caller's mode 0, 1, 2 to the values 0, 2, 3 passed on; for example mode 1 becomes
     * 2. Any other mode, or a null activity, does nothing.
     */
    public static void startPlayback(Activity activity, long idA, int modeA, MusicResultCallback cbA) {
        if (activity == null) return;
        if (modeA == 0) {
            AppSettings.pickCover(activity, idA, 0, cbA);
        } else if (modeA == 1) {
            AppSettings.pickCover(activity, idA, 2, cbA);
        } else if (modeA == 2) {
            AppSettings.pickCover(activity, idA, 3, cbA);
        }
    }

    /**
     * Same mode mapping as startPlayback (0→0, 1→2, 2→3), with the tag passed through; unknown
     * modes are ignored.
     */
    public static void startPlaybackNamed(Activity activity, long idA, String tagA, int modeA, MusicResultCallback cbA) {
        if (activity == null) return;
        if (modeA == 0) {
            AppSettings.searchCover(activity, idA, 0, tagA, cbA);
        } else if (modeA == 1) {
            AppSettings.searchCover(activity, idA, 2, tagA, cbA);
        } else if (modeA == 2) {
            AppSettings.searchCover(activity, idA, 3, tagA, cbA);
        }
    }

    /**
     * Uses the same 0→0, 1→2, 2→3 mapping, so the three methods stay consistent; any other mode
     * leaves the setting unchanged.
     */
    public static void setPlaybackMode(Context ctx, long idA, int modeA) {
        if (ctx == null) return;
        if (modeA == 0) {
            AppSettings.clearCover(ctx, idA, 0);
        } else if (modeA == 1) {
            AppSettings.clearCover(ctx, idA, 2);
        } else if (modeA == 2) {
            AppSettings.clearCover(ctx, idA, 3);
        }
    }

    public static String queryTitle(Context ctx, long idA) {
        // A null context gives an empty string rather than null, so callers can display the result
        // directly.
        if (ctx == null) return "";
        // The id is passed twice on purpose here, while queryName passes a separate second id.
        return AppSettings.getCover(ctx, idA, idA, 3);
    }

    public static String queryArtist(Context ctx, long idA) {
        if (ctx == null) return "";
        return AppSettings.getPickedCover(ctx, idA, 2);
    }

    public static String queryName(Context ctx, long idA, long extraA) {
        if (ctx == null) return "";
        return AppSettings.getCover(ctx, idA, extraA, 0);
    }

}
