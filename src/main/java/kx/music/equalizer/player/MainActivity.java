package kx.music.equalizer.player;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import kx.music.equalizer.player.common.PlaybackListener;
import kx.music.equalizer.player.tab.MainTabActivity;

/**
 * The main screen: the player with its equalizer and the five library tabs (MainTabActivity). The
 * bulk buttons go to the bulk selection screen that registered itself.
 */
public class MainActivity extends MainTabActivity {

    /** The running main screen, or null. */
    public static MainActivity current;

    private PlaybackListener playbackListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The newest main screen wins. A later onCreate replaces an older instance.
        current = this;
    }

    @Override
    public void onDestroy() {
        // Only the instance that is still current clears the field, so an older screen's late
        // onDestroy leaves a newer one registered.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    /**
     * The bulk screen registered last receives the four button clicks. With null, the clicks do
     * nothing.
     */
    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    /**
     * Asks with the message whether to delete the tracks. On yes they are taken out of the playlist
     * playlistId when fromPlaylist is set, else deleted from the device; then the listener is told.
     */
    public void showDeleteConfirm(String message, final long[] ids, final boolean fromPlaylist, final long playlistId,
                                  final AlbumArtUtils.DeleteCallback listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    // deleteTracks sends its own broadcast and calls the listener, so this path
                    // returns at once.
                    if (!fromPlaylist) {
                        AlbumArtUtils.deleteTracks(this, ids, listener);
                        return;
                    }
                    // One delete per id. Every row of that track in the playlist goes, duplicates
                    // included.
                    for (long id : ids) {
                        getContentResolver().delete(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                                MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?", new String[]{String.valueOf(id)});
                    }
                    sendBroadcast(new Intent("kx.music.equalizer.player.playlist_removesongs").setPackage(getPackageName()));
                    // listener is called on both paths and must not be null.
                    listener.onTracksDeleted();
                })
                .show();
    }

    @Override
    public void doWhenClickAddPlaylist(View view) {
        if (playbackListener != null) {
            playbackListener.doWhenClickAddPlaylist(view);
        }
    }

    @Override
    public void doWhenClickAddQueue(View view) {
        if (playbackListener != null) {
            playbackListener.doWhenClickAddQueue(view);
        }
    }

    @Override
    public void doWhenClickBack(View view) {
        if (playbackListener != null) {
            playbackListener.doWhenClickBack(view);
        }
    }

    @Override
    public void doWhenClickDelete(View view) {
        if (playbackListener != null) {
            playbackListener.doWhenClickDelete(view);
        }
    }
}
