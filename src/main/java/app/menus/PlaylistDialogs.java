/*
 * Asks the user to confirm song and playlist deletions, runs them, and then repairs the shared
 * play state. Song deletion goes through performDelete, which passes ids to MusicDeleteHelper and,
 * for each deleted song, strips it from the PlaybackController queue, stores a rebuilt PlayQueue
 * in PlayQueueHolder and clears its settings and play count. When deletion completes, it replays
 * if the current song was removed and broadcasts updates. Playlist deletion calls PlaylistStore
 * directly, and editSongInfo patches the in-memory queue after AppSettings reports a successful
 * edit.
 */
package app.menus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kx.music.equalizer.player.R;

import model.Playlist;
import model.Song2;

import tasks.DeleteTask;

import queue.PlayQueue;

import store.PlaylistStore;

import app.playback.MusicDeleteHelper;
import app.playback.control.PlaybackController;

import callbacks.SongEditCallback;

import settings.AppSettings;

import app.stats.PlayCounter;

import app.util.ToastUtil;

/**
 * Confirmation dialogs for deleting songs and playlists, and song info editing.
 */
public class PlaylistDialogs {

    /**
     * Receives true after songs or playlists were deleted and false when song deletion fails;
     * callers may pass null to skip it.
     */
    public interface DeleteCallback {
        void onResult(boolean deleted);
    }

    /**
     * Converts a List of Song2 to a long[] of song IDs.
     */
    public static long[] toIdArray(List<Song2> songs) {
        // A null list gives null, not an empty array, so callers must check before reading it.
        if (songs == null) return null;
        long[] ids = new long[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            // Null entries keep their slot and become -1, so the array matches the list's length
            // and order; for example [A, null, C] gives [idA, -1, idC].
            if (songs.get(i) != null) {
                ids[i] = songs.get(i).getId();
            } else {
                ids[i] = -1;
            }
        }
        return ids;
    }

    /**
     * Shows confirmation dialog or deletes directly based on API level.
     * Handles actual deletion and post-delete cleanup.
     */
    public static void confirmDeleteSongs(Activity activity, List<Song2> songs, DeleteCallback callback) {
        // Returns silently on a missing activity or an empty list, so the callback is not invoked
        // in that case.
        if (activity == null || songs == null || songs.size() <= 0) {
            return;
        }

        // The ids are taken now, so later changes to the list do not change what gets deleted.
        long[] songIds = toIdArray(songs);

        // From API level 30 upward no dialog is built here and deletion starts at once; below
        // that, deletion waits for the positive button.
        if (Build.VERSION.SDK_INT >= 30) {
            performDelete(activity, songIds, callback);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.delete);
            // One song gets the singular question, and any larger count gets the plural one.
            builder.setMessage(songs.size() == 1 ? R.string.music_eq_delete_song_q : R.string.music_eq_delete_songs_q);
            builder.setNegativeButton(R.string.cancel_s, null);
            builder.setPositiveButton(R.string.comfirms, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    performDelete(activity, songIds, callback);
                }
            });
            builder.show();
        }
    }

    /**
     * Convenience method that delegates to confirmDeleteSongs with null callback.
     */
    public static void deleteSongs(Activity activity, List<Song2> songs) {
        // Passing null means the caller learns nothing about success or failure.
        confirmDeleteSongs(activity, songs, null);
    }

    public static void confirmDeleteSong(Activity activity, Song2 song) {
        // Wraps the single song in a one-element list so it takes the same path as batch deletion,
        // including the API-level check.
        List<Song2> songs = new ArrayList<>();
        songs.add(song);
        deleteSongs(activity, songs);
    }

    public static void confirmDeletePlaylist(Activity activity, long playlistId) {
        if (activity == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.delete);
        builder.setMessage(R.string.delete_playlist_tip);
        builder.setNegativeButton(R.string.cancel_s, null);
        builder.setPositiveButton(R.string.comfirms, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion, toast and broadcast happen only on confirm; cancelling leaves the
                // playlist untouched.
                PlaylistStore.deletePlaylist(activity, playlistId);
                ToastUtil.show(activity, R.string.music_eq_msg_delete_playlist_ok);
                activity.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
            }
        });
        builder.show();
    }

    public static void confirmDeletePlaylists(Activity activity, List<Playlist> playlists, DeleteCallback callback) {
        if (activity == null || playlists == null || playlists.isEmpty()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.delete);
        builder.setMessage(R.string.delete_playlist_tip);
        builder.setNegativeButton(R.string.cancel_s, null);
        builder.setPositiveButton(R.string.comfirms, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callback receives true as soon as the user confirms, ahead of the deletions
                // in the loop below.
                if (callback != null) {
                    callback.onResult(true);
                }
                // Playlists are deleted one id at a time, and a single toast and broadcast follow
                // the whole batch.
                for (Playlist playlist : playlists) {
                    PlaylistStore.deletePlaylist(activity, playlist.getId());
                }
                ToastUtil.show(activity, R.string.music_eq_msg_delete_playlist_ok);
                activity.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
            }
        });
        builder.show();
    }

    private static void performDelete(Activity activity, long[] songIds, DeleteCallback callback) {
        MusicDeleteHelper.deleteSongs(activity, songIds, new DeleteTask.DeleteListener() {
            // Set by onSongDeleted when a deleted id matches the song playing at that moment, and
            // read once in onDeleteSuccess.
            boolean currentDeleted = false;

            @Override
            public void onSongDeleted(int deleted, int total, long deletedSongId) {
                Song2 currentSong = PlaybackController.getCurrentSong();
                if (currentSong != null && currentSong.getId() == deletedSongId) {
                    currentDeleted = true;
                }
                // The returned list itself is modified and then wrapped into a new PlayQueue for
                // the holder.
                List<Song2> queueSongs = PlaybackController.getQueue();
                if (queueSongs != null) {
                    int playPosition = PlaybackController.getPlayPosition();
                    // Every occurrence of the id is removed, since a song can appear more than
                    // once; k steps back after each removal so the element shifted into slot k is
                    // checked too.
                    for (int k = 0; k < queueSongs.size(); k++) {
                        if (queueSongs.get(k).getId() == deletedSongId) {
                            // Only removals before the playing slot shift it down: [A, B, C, D]
                            // playing C at 2, minus A, gives [B, C, D] at 1, still C. Removing the
                            // playing song keeps the index, so it lands on the next song: [A, B,
                            // C] at 1, minus B, gives [A, C] at 1, which is C.
                            if (playPosition > k) {
                                playPosition--;
                            }
                            queueSongs.remove(k);
                            k--;
                        }
                    }
                    // A deleted last song leaves the position past the end; the first song follows.
                    if (playPosition >= queueSongs.size()) playPosition = 0;
                    PlayQueue newPlayQueue = new PlayQueue(queueSongs, playPosition);
                    PlayQueueHolder.getInstance().setQueue(newPlayQueue);
                }
                if (activity != null) {
                    // Per-song settings and the play count are cleared for each deleted id; a null
                    // activity skips this.
                    AppSettings.clearSong(activity, deletedSongId);
                    PlayCounter playCounter = new PlayCounter(activity);
                    playCounter.remove(deletedSongId);
                }
            }

            @Override
            public void onDeleteFailed() {
                if (activity != null) {
                    ToastUtil.show(activity, R.string.delete_fail);
                }
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onDeleteSuccess(List<Long> deletedIds) {
                if (currentDeleted) {
                    // Runs only when the current song was among those deleted, and restarts at the
                    // position PlaybackController reports at this point.
                    PlaybackController.playAt(PlaybackController.getPlayPosition());
                }
                if (activity != null) {
                    // Two broadcasts go out so listeners for deleted music and for playlist
                    // changes both refresh.
                    activity.sendBroadcast(new Intent("kx.music.equalizer.player.DELETE_MUSIC"));
                    activity.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
                    ToastUtil.show(activity, R.string.delete_success);
                }
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
    }

    public static void editSongInfo(Activity activity, long songId, String oldTitle, String newTitle, String newAlbum, String newArtist) {
        // The queue and UI change only inside the callback and only when success is true; a failed
        // edit changes nothing here.
        AppSettings.editSongInfo(activity, songId, oldTitle, newTitle, newAlbum, newArtist, new SongEditCallback() {
            @Override
            public void onSongEdited(boolean success, long id, String title, String artist, String album) {
                if (success) {
                    List<Song2> songs = PlaybackController.getQueue();
                    if (songs != null) {
                        // Every queue entry with the id is updated in place, so duplicates all
                        // show the new title, artist and album without rebuilding the queue.
                        Iterator<Song2> iterator = songs.iterator();
                        while (iterator.hasNext()) {
                            Song2 item = iterator.next();
                            if (item.getId() == songId) {
                                item.setTitle(title);
                                item.setArtist(artist);
                                item.setAlbum(album);
                            }
                        }
                    }
                    if (activity != null) {
                        ToastUtil.show(activity, R.string.modify_name_success);
                        activity.sendBroadcast(new Intent("kx.music.equalizer.player.CHANGE_MUSIC_INFO"));
                    }
                }
            }
        });
    }
}
