/*
 * Handles clicks on the popup from SongMenus.showQueueMenu for one song inside a list, keeping the
 * list, the song's index and the playlist the menu came from. Besides the single-song actions, it
 * removes the song from that playlist and plays, either toggling the current song or starting the
 * list at the stored index. Crop runs behind an ad whose callback reads this object's activity and
 * song. Every click returns true.
 */
package app.menus;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

import kx.music.equalizer.player.R;

import model.Song2;

import features.BroadcastActions;

import kx.music.equalizer.player.util.ShareUtils;

import app.player.AdShowHelper;
import app.player.RingtoneSetter;
import app.playback.control.PlaybackController;

import store.PlaylistStore;

import app.dialog.AddToPlaylistDialog;
import app.dialog.SongDetailsDialog;
import app.dialog.CoverDialog;

import app.util.ToastUtil;

class SongMenuListener implements PopupMenu.OnMenuItemClickListener {
    final Song2 song;
    /**
     * The whole list and the index are kept so the play item can start the list at this song.
     */
    final List songs;
    final int position;
    final Activity activity;
    /**
     * The playlist the menu was opened from, used only by the remove item.
     */
    final long playlistId;

    SongMenuListener(Song2 song, List songs, int position, Activity activity, long playlistId) {
        this.song = song;
        this.songs = songs;
        this.position = position;
        this.activity = activity;
        this.playlistId = playlistId;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 2:
                // Removal happens without confirmation; a zero result shows nothing and sends no
                // broadcast.
                int removed = PlaylistStore.removeFromPlaylist(activity, song.getId(), playlistId);
                if (removed > 0) {
                    ToastUtil.show(activity, R.string.remove_success);
                    activity.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
                    break;
                }
                break;
            case 3:
                CoverDialog.create(activity, song).show();
                break;
            case 4:
                // A false file check ends the click with no ad or crop.
                boolean handled = BroadcastActions.checkFile(activity, song.getPath(), true);
                if (!handled) {
                    return true;
                }
                AdShowHelper.showAd(activity, new SongCropCallback(this));
                break;
            case 5:
                RingtoneSetter.setRingtone(activity, song.getId());
                break;
            case 6:
                SongDetailsDialog.create(activity, song).show();
                break;
            case 7:
                PlaylistDialogs.confirmDeleteSong(activity, song);
                break;
            case 8:
                ShareUtils.share(activity, song.getPath(), song.getTitle());
                break;
            default:
                // Play (id 0) and the submenu ids 101 to 103 are handled here; other ids, such as
                // the submenu header 1, do nothing.
                switch (item.getItemId()) {
                    case 0:
                        // Choosing play on the song that is already current pauses or resumes it
                        // instead of restarting; on any other song the list starts at the stored
                        // position.
                        if (PlaybackController.getCurrentSong() != null && PlaybackController.getCurrentSong().getId() == song.getId()) {
                            PlaybackController.togglePlayPause();
                        } else {
                            PlaybackController.playList(songs, position);
                        }
                        break;
                    case 101:
                        // As in the single-song menu, the one song is wrapped in a list to get its
                        // id array.
                        List songList = new ArrayList();
                        songList.add(song);
                        AddToPlaylistDialog.create(activity, PlaylistDialogs.toIdArray(songList)).show();
                        break;
                    case 102:
                        PlaybackController.enqueue(song);
                        ToastUtil.show(activity, R.string.add_to_queue);
                        break;
                    case 103:
                        // Kept apart from the playlistId field: this is the target chosen in the
                        // submenu, read from the entry's Intent with 0 as default.
                        long addPlaylistId = item.getIntent().getLongExtra("playlistId", 0);
                        int added = PlaylistStore.addSongToPlaylist(activity, song.getId(), addPlaylistId);
                        // A zero count shows the already-exists message; only a positive one
                        // broadcasts the playlist update.
                        if (added > 0) {
                            ToastUtil.show(activity, R.string.music_eq_mi_add_to_playlist);
                            activity.sendBroadcast(new Intent("kx.music.equalizer.player.UPDATE_PLAYLIST"));
                        } else {
                            ToastUtil.show(activity, R.string.is_exist);
                        }
                        break;
                }
        }
        return true;
    }
}
